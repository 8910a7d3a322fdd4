package com.dalvadex.bpo.model.picwall;

/** A reply with picture-wall pictures; only declared as a field type. */
public class PicWallResp {
}
