package com.dalvadex.bpo.act.chat.send;

import com.dalvadex.bpo.act.web.CommonWebAct;

/**
 * The confirm page of a goods order: loads the page passed as url under the title passed as
 * title.
 */
public class BtnWebAct extends CommonWebAct {
}
