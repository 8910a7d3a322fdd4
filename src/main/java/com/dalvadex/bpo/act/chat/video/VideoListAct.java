/*
 * Shows a grid of recorded videos passed in by the launching intent and builds a thumbnail for
 * each on a worker thread. It then lets the user preview, delete, compress and send them. A first
 * tap on a cell swaps in a surface view and a send button, and play() renders the selected file
 * into that surface when it is created; a second tap sends. Files whose names start with "VID"
 * first go through a quality dialog and an ffmpeg run, and the compressed output is sent instead.
 * fileList and imgs are parallel lists indexed by grid position, and the thumbnail pass and
 * deletion keep them aligned.
 */
package com.dalvadex.bpo.act.chat.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.act.publish.tripshare.PublishTripVideoShareAct;
import com.dalvadex.bpo.act.videocompress.CompressListener;
import com.dalvadex.bpo.act.videocompress.Compressor;
import com.dalvadex.bpo.act.videocompress.InitListener;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.utils.CameraUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @category 视频列表展示
 */
public class VideoListAct extends BaseAct implements SurfaceHolder.Callback {
    private static final String TAG = "VideoListAct";

    private GridView gv_list;

    private VideoListAdapter adapter;

    /**
     * Videos in grid order, filled from the intent and then trimmed to those that got a thumbnail,
     * so index i here matches index i in imgs.
     */
    private List<File> fileList = new ArrayList<File>();

    /**
     * Thumbnail paths backing the adapter, one for each entry of fileList at the same index.
     */
    private List<String> imgs = new ArrayList<String>();

    private TextView tv_close;

    private TextView tv_edit;

    /**
     * Toggled by the edit button; while it is true, grid item taps are ignored.
     */
    public boolean isEdit = false;

    SparseArray<String> imgMap = new SparseArray<String>();

    private String bcType;

    private XcbGp gp;

    private String bc = null;

    private AlertDialog myDialog;// 对话框

    private AlertDialog myCompressDialog;

    private ImageLoader mLoader;

    DisplayImageOptions options;

    TextView tv_x_high;
    TextView tv_high;
    TextView tv_normal;
    TextView tv_cancel;
    TextView tv_return;

    private MediaPlayer mediaPlayer;

    /**
     * Set by an item tap; the edit toggle resets it to false and seletedPosition to 0.
     */
    public boolean isSeletedVideo = false;

    public int seletedPosition = 0;

    /**
     * View holder of the tapped cell; play() renders into its surface view.
     */
    private VideoListAdapter.ViewHolder seleteHolder = null;

    /**
     * Video to preview; play() does nothing while this is null or the file no longer exists.
     */
    private File seletedFile = null;

    /**
     * Runs the ffmpeg compression; its binary is loaded once in onCreate.
     */
    private Compressor mCompressor;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_video);
        initView();
        initData();
        // The load result is only logged, and nothing here waits for it before execCommand can be
        // reached.
        mCompressor = new Compressor(this);
        mCompressor.loadBinary(new InitListener() {

            @Override
            public void onLoadSuccess() {
                Log.v(TAG, "load library succeed");
            }

            @Override
            public void onLoadFail(String reason) {
                Log.i(TAG, "load library fail:" + reason);
            }
        });
    }

    void initView() {
        // These extras are used later by toSendAct: bc chooses between a broadcast and opening the
        // share screen, and gp and bcType are forwarded to that screen.
        bcType = getIntent().getStringExtra("bcType");

        gp = (XcbGp) getIntent().getSerializableExtra("gp");

        bc = getIntent().getStringExtra("bc");

        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        gv_list = (GridView) findViewById(R.id.gv_list);

        // The adapter is built over imgs, which is still empty here and is filled later by
        // MyThread.
        adapter = new VideoListAdapter(this, imgs);

        gv_list.setAdapter(adapter);

        tv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching mode stops and releases playback and clears the selection, so no cell
                // keeps its preview or send state across the toggle.
                stopMedia();
                isEdit = !isEdit;
                if (isEdit) {
                    // 结束
                    tv_edit.setText(R.string.lb_group_notice_end);
                } else {
                    // 编辑
                    tv_edit.setText(R.string.lb_edit_group_inform);
                }
                seleteHolder = null;
                seletedFile = null;
                seletedPosition = 0;
                isSeletedVideo = false;
                adapter.notifyDataSetChanged();
            }
        });
        clickItem();
    }

    private void clickItem() {
        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are handled only outside edit mode.
                if (!isEdit) {
                    isSeletedVideo = true;
                    seletedPosition = position;
                    adapter.notifyDataSetChanged();

                    // 播放逻辑

                    if (seleteHolder != null) {
                        seleteHolder = null;
                    }

                    if (seletedFile != null) {
                        seletedFile = null;
                    }

                    // The holder comes from the tapped cell's tag; if it is null, only the
                    // selected position is updated.
                    seleteHolder = (VideoListAdapter.ViewHolder) view.getTag();
                    if (seleteHolder != null) {
                        // 已经播放过监听点击发送按钮
                        if (seleteHolder.tv_send.getVisibility() == View.VISIBLE) {
                            File subFlie = fileList.get(position);
                            File thumgFile = new File(imgs.get(position));
                            if (subFlie != null && subFlie.exists() && thumgFile != null) {
                                if (subFlie.getName().startsWith("VID")) {
                                    // 显示压缩比例框
                                    showAlertDialog(subFlie, thumgFile);
                                } else {
                                    // 跳到微聊圈分享页面
                                    toSendAct(subFlie, thumgFile);
                                }

                            } else {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_file_broke));
                            }

                        } else {
                            // This only stops the player; release happens in stopMedia. Showing
                            // the surface view lets its surface be created, and surfaceCreated in
                            // this class then calls play() with the seletedFile set just below.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            seletedFile = fileList.get(position);
                            if (seletedFile != null) {
                                seleteHolder.iv_img.setVisibility(View.GONE);
                                seleteHolder.sfv_play_view.setVisibility(View.VISIBLE);
                                seleteHolder.tv_send.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
            }
        });

    }

    /**
     * Maps the chosen size to an output name prefix. For example, "640*360" on "VID_01.mp4" gives
     * "Compress_h_VID_01.mp4" in Const.VCR_SAVE_PATH. The "Compress_" part is what makes MyThread
     * skip such outputs when listing.
     */
    private void execCommand(File file, String mSize, File thumgFile) {
        // 停止播放
        stopMedia();
        String tempName = null;

        if ("1280*720".equals(mSize)) {
            tempName = "Compress_q_" + file.getName();
        } else if ("640*360".equals(mSize)) {
            tempName = "Compress_h_" + file.getName();
        } else if ("320*180".equals(mSize)) {
            tempName = "Compress_n_" + file.getName();
        }

        // tempFile is a field so the success callback and the return button both reach the current
        // output; an older file with the same name is removed first.
        tempFile = new File(Const.VCR_SAVE_PATH, tempName);

        if (tempFile.exists()) {
            tempFile.delete();
        }

        // 开启动画
        showCompressDialog(tempFile);

        // -y overwrites the output. Video is encoded with libx264 at the ultrafast preset and CRF
        // 24, and audio with AAC at 44.1 kHz, stereo, 96 kb/s. -s scales the picture to mSize and
        // -aspect tags it 16:9.
        String cmd = "-y -i " + file.getAbsolutePath()
                + " -strict -2 -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k " + "-s "
                + mSize + " -aspect 16:9" + " " + tempFile.getAbsolutePath();

        // On success the compressed file is sent together with the original video's thumbnail; on
        // failure only the progress dialog closes and the user stays on the list.
        mCompressor.execCommand(cmd, new CompressListener() {

            @Override
            public void onExecSuccess(String message) {
                Log.i(TAG, "success " + message);
                if (myCompressDialog != null) {
                    myCompressDialog.dismiss();
                }
                // 跳到微聊圈分享页面
                toSendAct(tempFile, thumgFile);
            }

            @Override
            public void onExecFail(String reason) {
                Log.i(TAG, "fail " + reason);
                if (myCompressDialog != null) {
                    myCompressDialog.dismiss();
                }
            }

            @Override
            public void onExecProgress(String message) {
                Log.i(TAG, "progress " + message);
            }
        });

    }

    /**
     * Plays seletedFile on a loop into the selected cell's surface. The player is created lazily
     * and reset, so the same instance can take a new data source.
     */
    public void play() throws Exception {
        // Play video when the media source is ready for playback.
        if (seletedFile != null && seletedFile.exists()) {
            String url = seletedFile.getAbsolutePath();
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.reset();// 重置
            mediaPlayer.setLooping(true);
            // This depends on seleteHolder, so play() must follow an item tap that set both the
            // holder and the file.
            mediaPlayer.setDisplay(seleteHolder.sfv_play_view.getHolder());
            try {
                mediaPlayer.setDataSource(url);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (SecurityException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DialogUtils.disProgress("VideoListAct");
                    return false;
                }
            });

            mediaPlayer.setScreenOnWhilePlaying(true);// 播放时保持屏幕常亮
            // Preparation is asynchronous: playback starts in onPrepared, which also hides a
            // progress dialog keyed "VideoListAct".
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    DialogUtils.disProgress("VideoListAct");
                    mp.start();

                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DialogUtils.disProgress("VideoListAct");
                    return false;
                }
            });

        }
    }

    @SuppressWarnings("unchecked")
    void initData() {
        // Without a "video_list" extra the grid stays empty and no worker thread is started.
        List<File> files = (List<File>) getIntent().getSerializableExtra("video_list");
        if (files != null) {
            fileList.addAll(files);
            Runnable runnable = new MyThread(fileList);
            new Thread(runnable).start();
        }
    }

    /**
     * Filters the list down to playable videos and produces a JPEG thumbnail for each. It runs off
     * the UI thread because frame extraction and file writes are slow.
     */
    public class MyThread implements Runnable {
        List<File> files;

        public MyThread(List<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            final List<File> kept = new ArrayList<File>();
            final List<String> keptImgs = new ArrayList<String>();
            for (File subFile : files) {
                // 必须生成缩略图
                if (subFile.exists() && subFile.getName().endsWith(".mp4") && !subFile.getName().contains("Compress_")) {
                    // && binds before ||, so a file qualifies when its name starts with a
                    // non-empty login open id, or when its path contains "Camera" and its name
                    // starts with "VID". Only existing .mp4 files that are not compression outputs
                    // reach this test.
                    if (!StringUtils.isEmpty(LoginDao.getOpenId()) && subFile.getName().startsWith(LoginDao.getOpenId())
                            || subFile.getAbsolutePath().contains("Camera") && subFile.getName().startsWith("VID")) {
                        String fileName = subFile.getName().replace(".mp4", ".jpg");
                        // Long names keep only the part from index 30 on; a 45-character jpg name,
                        // for example, becomes its last 15 characters.
                        if (fileName.length() > 40) {
                            fileName = fileName.substring(30);
                        }

                        File newFile = new File(Const.VCR_SAVE_PATH, fileName);
                        // Thumbnails are cached by name and reused. A video whose frame cannot be
                        // read or saved gets no entry in either list, so it drops out of the grid.
                        if (newFile.exists()) {
                            keptImgs.add(newFile.getAbsolutePath());
                            kept.add(subFile);
                        } else {
                            try {
                                Bitmap bit = retriveVideoFrameFromVideo(subFile.getAbsolutePath());
                                if (bit != null) {
                                    CameraUtil.saveBitmap(newFile.getAbsolutePath(), bit);
                                    keptImgs.add(newFile.getAbsolutePath());
                                    kept.add(subFile);
                                }
                            } catch (Throwable e) {
                                Log.i("error", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Thumbnail paths are collected on this worker thread; imgs is filled and the adapter
            // told to refresh only once, on the UI thread, after the whole list is done. fileList
            // keeps only the files that got a thumbnail, so a cell's position is also its file's
            // index.
            VideoListAct.this.runOnUiThread(new Runnable() {
                public void run() {
                    imgs.addAll(keptImgs);
                    // retainAll keeps the original order, which is the same order in which
                    // keptImgs was built.
                    fileList.retainAll(kept);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reads one frame near the start of the video. The retriever is released in the finally block
     * even when setDataSource throws, and the exception then propagates to MyThread, which skips
     * that file.
     */
    public Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(1500L); // 取得 1500 微秒处的帧
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
        return bitmap;
    }

    /**
     * One listener class serves both dialogs. The View tag carries the file to act on: the source
     * video on the three quality buttons and the output file on the return button.
     */
    public class AlertDialogOnClickListener implements View.OnClickListener {

        File thumgFile;

        public AlertDialogOnClickListener(File thumgFile) {
            this.thumgFile = thumgFile;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_x_high:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                // 压缩
                File file1 = (File) v.getTag();
                // 压缩
                execCommand(file1, "1280*720", thumgFile);

                break;
            case R.id.tv_high:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                // 压缩
                File file2 = (File) v.getTag();
                // 压缩
                execCommand(file2, "640*360", thumgFile);

                break;
            case R.id.tv_normal:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                // 压缩
                File file3 = (File) v.getTag();
                // 压缩
                execCommand(file3, "320*180", thumgFile);

                break;
            case R.id.tv_cancel:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                break;
            // Abandons a compression: it deletes the partial output, closes the progress dialog
            // and kills the ffmpeg process if one is running.
            case R.id.tv_return:
                // 返回设定状态
                File file = (File) v.getTag();
                if (file.exists()) {
                    file.delete();
                }
                if (myCompressDialog != null) {
                    myCompressDialog.dismiss();
                }
                if (mCompressor != null && mCompressor.ffmpeg.isFFmpegCommandRunning()) {
                    mCompressor.ffmpeg.killRunningProcesses();
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Deletes the file on disk first and removes the entries from both lists only if that
     * succeeds, so a failed delete leaves the grid unchanged. Afterwards the path is passed to the
     * media scanner so the system's media index catches up with the change.
     */
    public void deleteFile(int position) {
        // 删除文件
        File fi = fileList.get(position);
        if (fi != null && fi.exists()) {
            boolean isDelete = fi.delete();
            if (isDelete) {
                // fileList is updated by object and imgs by index; both refer to the same grid
                // position.
                fileList.remove(fi);
                imgs.remove(position);
                adapter.notifyDataSetChanged();

            } else {
                DialogUtils.showMessage(mContext, getString(R.string.lb_file_del_fail));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.lb_file_not_exists));
        }
        // 更新文件

        MediaScannerConnection.scanFile(VideoListAct.this, new String[] { fi.getAbsolutePath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * First broadcasts the finish action locally. It then either returns the video name and
     * thumbnail path in a second local broadcast, when bc is "justBc", or opens
     * PublishTripVideoShareAct with them plus gp and bcType. This activity finishes in both cases.
     */
    void toSendAct(File file, File imgFile) {
        Intent boadIntent = new Intent("com.ourbull.obtrip.action.ACTION_MSG_VIDEO_FINISH");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(boadIntent);

        if ("justBc".equals(bc)) {
            Intent vIntent = new Intent("com.ourbull.obtrip.action.ACTION_MSG_VIDEO_RECORD_END");
            vIntent.putExtra("video", file.getName());
            vIntent.putExtra("img", imgFile.getAbsolutePath());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(vIntent);
        } else {
            Intent vIntent = new Intent(mContext, PublishTripVideoShareAct.class);
            // The video is passed by file name only, while the thumbnail goes as an absolute path.
            vIntent.putExtra("video", file.getName());
            vIntent.putExtra("img", imgFile.getAbsolutePath());
            vIntent.putExtra("gp", gp);
            vIntent.putExtra("bcType", bcType);
            startActivity(vIntent);
        }

        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and releases the player, so play() builds a fresh one next
        // time.
        stopMedia();
    }

    /**
     * Does nothing when no player exists. Otherwise it stops playback if needed, releases the
     * player and clears the field, which is how play() knows to create a new one.
     */
    void stopMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            play();
        } catch (Exception e) {
            Log.i("VideoListAct", "出错" + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder != null) {
            holder.removeCallback(this);
        }
    }

    /**
     * Builds the quality dialog. The three quality buttons carry the source video in their tags
     * and share the thumbnail, while cancel only closes the dialog.
     */
    private void showAlertDialog(File file, File thumgFile) {

        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_video_compress);
        tv_x_high = (TextView) myDialog.getWindow().findViewById(R.id.tv_x_high);
        tv_high = (TextView) myDialog.getWindow().findViewById(R.id.tv_high);
        tv_normal = (TextView) myDialog.getWindow().findViewById(R.id.tv_normal);
        tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);

        tv_x_high.setTag(file);
        tv_high.setTag(file);
        tv_normal.setTag(file);

        tv_x_high.setOnClickListener(new AlertDialogOnClickListener(thumgFile));
        tv_high.setOnClickListener(new AlertDialogOnClickListener(thumgFile));
        tv_normal.setOnClickListener(new AlertDialogOnClickListener(thumgFile));
        tv_cancel.setOnClickListener(new AlertDialogOnClickListener(null));
    }

    /**
     * Shows a progress dialog with a spinning image while compression runs. Its return button
     * carries the output file so that file can be deleted on abort.
     */
    private void showCompressDialog(File file) {
        myCompressDialog = new AlertDialog.Builder(mContext).create();
        myCompressDialog.show();
        myCompressDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        myCompressDialog.getWindow().setContentView(R.layout.progress_bar_compress);
        iv_roll = (ImageView) myCompressDialog.getWindow().findViewById(R.id.iv_roll);
        tv_return = (TextView) myCompressDialog.getWindow().findViewById(R.id.tv_return);

        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv_roll.startAnimation(operatingAnim);

        tv_return.setTag(file);

        tv_return.setOnClickListener(new AlertDialogOnClickListener(null));
    }

    ImageView iv_roll;

    /**
     * Output of the most recent execCommand call; each new compression replaces it before the
     * previous callbacks could read it.
     */
    File tempFile;
}
