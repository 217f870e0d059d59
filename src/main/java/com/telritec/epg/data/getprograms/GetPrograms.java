package com.telritec.epg.data.getprograms;

import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.common.Rsp;

import java.util.List;

/** One page of a wiki's programmes on a channel, and how many there are in all. */
public class GetPrograms extends Rsp {

    private int total;
    private List<Program> programs;

    public int getTotal() {
        return total;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
