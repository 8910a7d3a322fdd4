package com.dalvadex.bpo.act.mine.vote;

import com.dalvadex.bpo.act.web.CommonWebAct;

/**
 * The result page of a vote: loads the page passed as url.
 */
public class VoteResultAct extends CommonWebAct {
}
