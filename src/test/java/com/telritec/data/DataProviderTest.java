/*
 * Checks two core pieces under Robolectric. The first test counts initData calls on an anonymous
 * DataProvider: get must cache one result per parameter, and setUpdate(true) must make every
 * parameter load again. The second builds a ServerData holder with a Title text view, a Poster
 * image view keyed MIN and an unmarked image view. It binds an item, then reads the text and
 * Glide's request tags to see which views were bound.
 */
package com.telritec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telritec.data.annotation.Poster;
import com.telritec.data.annotation.ServerData;
import com.telritec.data.annotation.Title;
import com.telritec.data.core.DataProvider;
import com.telritec.data.core.ItemData;
import com.telritec.ui.core.holder.CoreViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void dataIsKeptPerParameterUntilUpdate() {
        // Records each parameter passed to initData, so the number of real loads can be counted.
        final List<Object> loads = new ArrayList<Object>();
        DataProvider<Object> provider = new DataProvider<Object>() {
            @Override
            protected Object initData(Object obj) {
                loads.add(obj);
                // A fresh object per load, so identity comparisons tell a cached result from a
                // reloaded one.
                return new Object();
            }
        };
        Object a = provider.get("a");
        assertSame(a, provider.get("a"));
        Object b = provider.get("b");
        assertNotSame(a, b);
        // Two loads, not three: the second get for "a" came from the cache.
        assertEquals(2, loads.size());
        provider.setUpdate(true);
        // After setUpdate(true) each key loads anew, so the count rises from 2 to 4.
        assertNotSame(a, provider.get("a"));
        assertNotSame(b, provider.get("b"));
        assertEquals(4, loads.size());
    }

    @ServerData
    static class Holder extends CoreViewHolder {
        @Title
        TextView title;
        @Poster(key = Poster.KEY.MIN)
        ImageView poster;
        ImageView other;

        Holder(RequestManager requestManager) {
            super(requestManager);
        }
    }

    @Test
    public void holderBindsAnnotatedViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Holder holder = new Holder(Glide.with(activity));
        holder.title = new TextView(activity);
        holder.poster = new ImageView(activity);
        holder.other = new ImageView(activity);
        ItemData item = new ItemData();
        item.setTitle("Title");
        // The poster map is keyed like the field's annotation; only the start of a request is
        // checked below, not that an image arrives.
        item.getPoster().put(Poster.KEY.MIN, "http://127.0.0.1:1/min.jpg");
        holder.bindData(item);
        assertEquals("Title", holder.title.getText().toString());
        // Glide's into() stores its request as the view's tag, which marks the poster view as
        // bound.
        assertTrue(holder.poster.getTag() instanceof com.bumptech.glide.request.Request);
        // The unmarked ImageView got no request and so has no tag.
        assertEquals(null, holder.other.getTag());
    }
}
