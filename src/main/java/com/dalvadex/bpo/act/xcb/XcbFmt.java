package com.dalvadex.bpo.act.xcb;

import com.dalvadex.bpo.act.liveroom.LiveRoomListFmt;

/** Tab 1 of the main screen: the live-room tab (LiveRoomListFmt). */
public class XcbFmt extends LiveRoomListFmt {}
