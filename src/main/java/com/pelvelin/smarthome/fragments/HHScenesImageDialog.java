/*
 * Shows a dialog with a grid of fifteen fixed scene icons and hands the one the user taps to a
 * caller-supplied listener, then closes. onCreate sets the layout, and findView builds the icon
 * list through initData before creating the adapter over that list. setListener then attaches the
 * grid click handler, so it must run after findView has assigned the grid. The chosen entry is
 * kept in mSceneImageInfo and passed to DevcieScenesListener.selectImage. Pressing the toolbar's
 * back navigation closes the dialog without calling the listener.
 */
package com.pelvelin.smarthome.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mitenia.agilelink.fragments.uibeans.SceneImageInfo;
import com.pelvelin.smarthome.fragments.adapters.HHSceneAddImageAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: Dialog Scene Icon
 */

public class HHScenesImageDialog extends Dialog{

    /**
     * Filled by initData and handed to the adapter as its data, so it must be built before the
     * adapter is created in findView.
     */
    private List<SceneImageInfo> mSceneImageInfos = null;
    private HHSceneAddImageAdapter sceneAddImageAdapter;
    /**
     * Holds the most recently tapped icon; it is set just before the listener is notified.
     */
    private SceneImageInfo mSceneImageInfo = null;
    private GridView asai_gv;
    private TextView top_backtv;
    /**
     * Callback given at construction; onItemClick calls it without a null check, so it must not be
     * null.
     */
    private DevcieScenesListener _devcieScenesListener;

    /**
     * Styled with the app's main theme rather than the default dialog style.
     */
    public HHScenesImageDialog(Context context,DevcieScenesListener selectDeviceListener) {
        super(context,R.style.AppTheme);
        this._devcieScenesListener = selectDeviceListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findView, because findViewById searches this content.
        super.setContentView(R.layout.hh_dialog_sceneaddimage);
        findView();
        setListener();
    }

    private void findView(){
        // Runs first so mSceneImageInfos is already filled when it is passed to the adapter below.
        initData();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scenes_text_sceneIcon);
        asai_gv = (GridView) findViewById(R.id.asai_gv);
        sceneAddImageAdapter = new HHSceneAddImageAdapter(getContext(),mSceneImageInfos);
        asai_gv.setAdapter(sceneAddImageAdapter);
        //Back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the dialog without notifying the listener, so the caller receives no
                // icon.
                dismiss();
            }
        });
    }

    private void initData(){
        // Creates a new list on every call, with fifteen entries pairing a drawable with the name
        // "sceneN". The list order is the grid order, so position 0 holds scene1 and position 14
        // holds scene15.
        mSceneImageInfos = new ArrayList<>();
        SceneImageInfo sit1 = new SceneImageInfo();
        sit1.setResourceID(R.drawable.hh_sence1);
        sit1.setImageName("scene1");
        mSceneImageInfos.add(sit1);
        SceneImageInfo sit2 = new SceneImageInfo();
        sit2.setResourceID(R.drawable.hh_sence2);
        sit2.setImageName("scene2");
        mSceneImageInfos.add(sit2);
        SceneImageInfo sit3 = new SceneImageInfo();
        sit3.setResourceID(R.drawable.hh_sence3);
        sit3.setImageName("scene3");
        mSceneImageInfos.add(sit3);
        SceneImageInfo sit4 = new SceneImageInfo();
        sit4.setResourceID(R.drawable.hh_sence4);
        sit4.setImageName("scene4");
        mSceneImageInfos.add(sit4);
        SceneImageInfo sit5 = new SceneImageInfo();
        sit5.setResourceID(R.drawable.hh_sence5);
        sit5.setImageName("scene5");
        mSceneImageInfos.add(sit5);
        SceneImageInfo sit6 = new SceneImageInfo();
        sit6.setResourceID(R.drawable.hh_sence6);
        sit6.setImageName("scene6");
        mSceneImageInfos.add(sit6);
        SceneImageInfo sit7 = new SceneImageInfo();
        sit7.setResourceID(R.drawable.hh_sence7);
        sit7.setImageName("scene7");
        mSceneImageInfos.add(sit7);
        SceneImageInfo sit8 = new SceneImageInfo();
        sit8.setResourceID(R.drawable.hh_sence8);
        sit8.setImageName("scene8");
        mSceneImageInfos.add(sit8);
        SceneImageInfo sit9 = new SceneImageInfo();
        sit9.setResourceID(R.drawable.hh_sence9);
        sit9.setImageName("scene9");
        mSceneImageInfos.add(sit9);
        SceneImageInfo sit10 = new SceneImageInfo();
        sit10.setResourceID(R.drawable.hh_sence10);
        sit10.setImageName("scene10");
        mSceneImageInfos.add(sit10);
        SceneImageInfo sit11 = new SceneImageInfo();
        sit11.setResourceID(R.drawable.hh_sence11);
        sit11.setImageName("scene11");
        mSceneImageInfos.add(sit11);
        SceneImageInfo sit12 = new SceneImageInfo();
        sit12.setResourceID(R.drawable.hh_sence12);
        sit12.setImageName("scene12");
        mSceneImageInfos.add(sit12);
        SceneImageInfo sit13 = new SceneImageInfo();
        sit13.setResourceID(R.drawable.hh_sence13);
        sit13.setImageName("scene13");
        mSceneImageInfos.add(sit13);
        SceneImageInfo sit14 = new SceneImageInfo();
        sit14.setResourceID(R.drawable.hh_sence14);
        sit14.setImageName("scene14");
        mSceneImageInfos.add(sit14);
        SceneImageInfo sit15 = new SceneImageInfo();
        sit15.setResourceID(R.drawable.hh_sence15);
        sit15.setImageName("scene15");
        mSceneImageInfos.add(sit15);
    }

    private void setListener(){
        asai_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry through the grid's adapter rather than from
                // mSceneImageInfos directly.
                mSceneImageInfo = (SceneImageInfo) parent.getAdapter().getItem(position);
                // The listener is notified before dismiss, while the dialog is still showing.
                _devcieScenesListener.selectImage(mSceneImageInfo);
                dismiss();
            }
        });


    }

    /**
     * Implemented by the caller to receive the icon the user picked.
     */
    public interface DevcieScenesListener {
        void selectImage(SceneImageInfo sceneImageInfo);
    }


}
