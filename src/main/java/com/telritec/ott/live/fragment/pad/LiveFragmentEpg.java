package com.telritec.ott.live.fragment.pad;

/** The live tab of the EPG main screen, the same as the OTT screen's. */
public class LiveFragmentEpg extends LiveFragmentNew {
}
