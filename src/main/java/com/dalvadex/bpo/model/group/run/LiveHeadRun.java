package com.dalvadex.bpo.model.group.run;

/** The live-room header task; GroupChatAct only declares a field of this type. */
public class LiveHeadRun {
}
