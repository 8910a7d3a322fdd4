package com.dalvadex.bpo.act.pdu.share;

import com.dalvadex.bpo.act.web.CommonWebAct;

/**
 * The page of a message's tag: loads the page passed as url.
 */
public class ShareStatWebAct extends CommonWebAct {
}
