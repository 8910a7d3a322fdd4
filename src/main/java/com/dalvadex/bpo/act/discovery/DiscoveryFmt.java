package com.dalvadex.bpo.act.discovery;

import android.support.v4.app.Fragment;

/** The discovery tab: MainAct only declares a field of this type and never creates it. */
public class DiscoveryFmt extends Fragment {}
