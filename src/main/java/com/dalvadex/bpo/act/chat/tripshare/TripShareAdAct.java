package com.dalvadex.bpo.act.chat.tripshare;

import com.dalvadex.bpo.act.web.CommonWebAct;

/**
 * The web page of an advert: loads the page passed as url.
 */
public class TripShareAdAct extends CommonWebAct {
}
