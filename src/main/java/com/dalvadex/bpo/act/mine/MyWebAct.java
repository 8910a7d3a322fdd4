package com.dalvadex.bpo.act.mine;

import com.dalvadex.bpo.act.web.CommonWebAct;

/**
 * Order details and other pages of the user's own: loads the page passed as url under the title
 * passed as title.
 */
public class MyWebAct extends CommonWebAct {
}
