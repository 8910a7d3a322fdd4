package com.dalvadex.bpo.act.news;

import com.dalvadex.bpo.act.web.CommonWebAct;

/**
 * A travel news page: loads the page passed as url. The msg extra (the news message) is for
 * sharing, which is not written.
 */
public class TourNewsWebActivity extends CommonWebAct {
}
