package com.telritec.ott.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.bean.common.EpgBeans;
import com.telritec.ott.data.bean.common.OrderRecord;
import com.telritec.ott.data.bean.operation.Bookmark;
import com.telritec.ott.data.bean.operation.Messages;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.bean.operation.ReserveInfo;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_bookmark;
import com.telritec.ott.data.portal.req.json_channel_epg;
import com.telritec.ott.data.portal.req.json_play_record;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.movie.DetailProvider;
import com.telritec.ott.data.provider.movie.DetailProvider.DetailInfo;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.data.provider.personalcenter.ListOfMessageProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

public class PersonalDataTest extends PortalTestBase {
    private final DetailProvider detail = DetailProvider.getInstance();
    private final ListOfImageProvider images = ListOfImageProvider.getInstance();

    private static DetailInfo info(String assetId) {
        DetailInfo info = new DetailInfo();
        info.info = film(assetId);
        return info;
    }

    private static String userCode() {
        return UserOperateProvider.getInstance().getUserCode();
    }

    private static int code(Object reply) {
        return ((MessageCode) reply).getResponseCode();
    }

    private static EPGEventAttribute programme(LocalDate day, int index) {
        return PortalDeal.getDataObject(new json_channel_epg("C01", day.toString()), EpgBeans.class).getListOfEpg().get(index);
    }

    @Test
    public void favouritesAreListedAndDeletedAsTheStoreupScreenDoes() throws Exception {
        newUser();
        detail.bookmarkMovie.getData(info("m101"));
        detail.bookmarkMovie.getData(info("m201"));
        detail.bookmarkMovie.getData(info("m101"));
        AbsDataListProvider<Bookmark> marks = images.movieProvider;
        marks.setUpdate(true);
        List<Bookmark> list = marks.getList();
        assertEquals(2, list.size());
        DataMovieInfo movie = list.get(0).getMovieInfo();
        assertEquals("江湖夜雨", movie.getTitleBrief());

        json_bookmark delete = new json_bookmark(userCode(), movie.getAssetId(), movie.getTitleBrief(), movie.getPoId());
        delete.setId("" + list.get(0).getId());
        delete.setType("delete");
        assertEquals(200, code(PortalDeal.getDataObject(delete, OperationBeans.class)));
        marks.setUpdate(true);
        assertEquals("m201", marks.getList().get(0).getMovieInfo().getAssetId());
        assertEquals(1, marks.getList().size());
    }

    @Test
    public void ordersAreListedWithTheirProduct() throws Exception {
        newUser();
        detail.orderMovie.getData(info("m105"));
        detail.orderMovie.getData(info("m111"));
        images.orderingProvider.setUpdate(true);
        List<OrderRecord> orders = images.orderingProvider.getList();
        assertEquals(1, orders.size());
        assertEquals(1, orders.get(0).getPoInfo().getPoType());
        assertEquals("30", orders.get(0).getPoInfo().getPrice());
    }

    @Test
    public void reservationsAreAddedListedAndDeleted() throws Exception {
        newUser();
        EpgReserveProvider reserve = EpgReserveProvider.getInstance();
        EPGEventAttribute show = programme(LocalDate.now().plusDays(1), 1);
        reserve.addReserse("C01", show.getEpgId());
        ReserveInfo kept = reserve.getmReserveList().get(0);
        assertEquals("C01", kept.getChannelCode());
        assertEquals(show.getBeginTime(), kept.getEpgAttribute().getBeginTime());
        assertEquals(show.getEventName(), reserve.getReserveList(true).get(0).getEpgAttribute().getEventName());
        assertTrue(kept.getLogo().startsWith("http://127.0.0.1:"));

        EPGEventAttribute past = programme(LocalDate.now().minusDays(1), 0);
        assertEquals(500, code(failure(() -> {
            reserve.addReserse("C01", past.getEpgId());
            return null;
        })));

        reserve.deleteReserse("C01", show.getEpgId(), "delete");
        assertTrue(reserve.getmReserveList().isEmpty());
        assertEquals(404, code(failure(() -> {
            reserve.deleteReserse("C01", show.getEpgId(), "delete");
            return null;
        })));
    }

    @Test
    public void playRecordsListTheLatestFirst() throws Exception {
        newUser();
        PortalDeal.getDataObject(new json_play_record(userCode(), "m101", 60000), OperationBeans.class);
        PortalDeal.getDataObject(new json_play_record(userCode(), "m105", 120000), OperationBeans.class);
        PortalDeal.getDataObject(new json_play_record(userCode(), "m101", 5430000), OperationBeans.class);
        images.playingProvider.setUpdate(true);
        List<DataMovieInfo> played = images.playingProvider.getList();
        assertEquals(2, played.size());
        assertEquals("m101", played.get(0).getAssetId());
        assertEquals(5430000, played.get(0).getPlayInfo().getResumePoint());
    }

    @Test
    public void messagesAreListedReadAndDeleted() throws Exception {
        newUser();
        ListOfMessageProvider messages = ListOfMessageProvider.getInstance();
        messages.msgProvider.setUpdate(true);
        List<Messages> list = messages.msgProvider.getList();
        assertEquals(2, list.size());
        String id = "" + list.get(0).getId();
        assertTrue(messages.getMessageContent(id).startsWith("感谢注册"));

        assertEquals(200, code(messages.deleteMessage(id)));
        messages.msgProvider.setUpdate(true);
        assertEquals(1, messages.msgProvider.getList().size());
        assertNull(failure(() -> messages.getMessageContent(id)));
        assertEquals(404, code(messages.deleteMessage(id)));
        assertEquals(-1, code(withoutPortal(() -> messages.deleteMessage(id))));
    }
}
