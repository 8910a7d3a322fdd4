package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.ContactDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.contacts.Contact;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;
import java.util.List;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
    /** 是否为单聊 */
    public boolean isSingleChat = false;
    public String gno;
    public XcbGp gp;
    /** 可能是从web网页跳到这个界面的 */
    private String beFromWeb;
    public LoginUser user;
    /** 删除系统消息的开关 */
    private String delSys = null;
    private boolean isDestroyed;
    XcbGoods goods;
    private String isLive;
    public String token_type = null;
    private int currentNum;
    private String title;
    private String http_url;
    /**管理员id*/
    public  List<String> adminIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_chat);

        // The nickname map is static, so it is cleared here so that names cached for a previously
        // opened chat are not reused.
        ChatHeadUtil.nickNameMap.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MyApp.getInstance().register(this);

        http_url = getString(R.string.http_service_url);
        gno = getIntent().getStringExtra("gno");
        beFromWeb = getIntent().getStringExtra("beFromWeb");
        isLive = getIntent().getStringExtra("isLive");
        goods = (XcbGoods) getIntent().getSerializableExtra("prod");
        title = getIntent().getStringExtra("title");
        LoginResponse login = LoginDao.getLoginInfo();
        if (login != null) {
            // token_type stays null unless the stored login has a non-empty token type.
            if (!StringUtils.isEmpty(login.getToken_type())) {
                token_type = login.getToken_type();
            }
        }
        currentNum = getIntent().getIntExtra("currentNum", 0);
        isDestroyed = false;
        user = UserProfileDao.getLoginUserInfo();
        if (AppConfigDao.getData("GROUP_DELETE_SYSTEM") != null) {
            delSys = AppConfigDao.getData("GROUP_DELETE_SYSTEM");
        }
        if (!StringUtils.isEmpty(gno))
            gp = GpDao.getXcbGp(gno);
        // Without a local group record, a matching contact is wrapped as a single chat (type "10")
        // whose last time is now in seconds; with no contact either, checkGpIsExist is called
        // instead.
        if (gp == null) {
            Contact cc = ContactDao.getContactByGno(gno);
            if (cc != null) {
                gp = new XcbGp();
                gp.setTp("10");
                gp.setGno(gno);
                gp.setNm(cc.getNm());
                gp.setLt(DateUtil.getSysTimeSecond());
                gp.setIco(cc.getImg());
            } else {
                checkGpIsExist();
            }
        }
        // The view is initialised only once a group is resolved; type "25" also reads admin ids
        // from the intent, which are null when that extra is absent.
        if (gp != null) {
            if ("10".equals(gp.getTp())) {
                isSingleChat = true;
            }
            this.initView();
            if ("25".equals(gp.getTp())) {
                adminIds = (List<String>) getIntent().getSerializableExtra("adminIds");
                isAdminHandler();
                this.getTipTask();
            }
        }

        // The group service starts 15 seconds (15000 ms) after creation, and is scheduled even
        // when no group was resolved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatAct.this.startGroupService();
            }
        }, 15000);
    }

}
