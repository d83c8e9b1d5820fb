/*
 * Shows the saved scan history as a list backed by HistoryAdapter, with a detail panel for one
 * record and a bottom bar for deleting several records at once. A tap opens the detail panel. A
 * long press puts the adapter into edit mode and shows the bottom bar. The adapter reports changes
 * back through three broadcast actions, which the inner receiver turns into title and label
 * updates. Back presses unwind in a fixed order: first the detail panel, then edit mode, then the
 * activity itself.
 */
package com.zalmetia.agold.agoldscanning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmetia.agold.agoldscanning.adapter.HistoryAdapter;
import com.zalmetia.agold.agoldscanning.dao.QcodeDao;
import com.zalmetia.agold.agoldscanning.domain.QCode;
import com.zalmetia.agold.agoldscanning.utlis.Utils;

public class HistoryActivity extends Activity implements View.OnClickListener {

    /**
     * The adapter sends this when the row count changes, so the title count can be refreshed.
     */
    public static final String ACTION_DATA_CHANGE = "agold.scanning.data.change";
    /**
     * The adapter sends this when every row is checked, so the select button switches to its
     * cancel-all label.
     */
    public static final String ACTION_CHANGE_TO_CANCLE_ALL = "agold.scanning.change.cancle.all";
    /**
     * The adapter sends this when at least one row is unchecked, so the select button switches
     * back to its select-all label.
     */
    public static final String ACTION_CHANGE_TO_SELECT_ALL = "agold.scanning.change.select.all";
    private RecyclerView recyclerView;
    private QcodeDao dao;
    private HistoryAdapter adapter;
    private RelativeLayout rlBottom, rlDetail;
    private TextView tvSelected, tvDeleted, codestr, tvCopy, tvShare, tvOpen;
    private ImageView ivBar;
    /**
     * True while tvSelected shows the cancel-all label. It is changed both by clicks on that
     * button and by the adapter's broadcasts.
     */
    private boolean isSelectedAll = false;
    private StatusChangeBroadCastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // This DAO serves only the detail lookup on tap; the adapter opens its own QcodeDao for
        // loading and deleting.
        dao = new QcodeDao(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init() {
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        receiver = new StatusChangeBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CHANGE);
        filter.addAction(ACTION_CHANGE_TO_CANCLE_ALL);
        filter.addAction(ACTION_CHANGE_TO_SELECT_ALL);
        // The receiver stays registered for the life of the activity and is unregistered in
        // onDestroy.
        registerReceiver(receiver, filter);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        // The title is the history string followed by the count in brackets, so five stored
        // records give "(5)" after it.
        setActionBarTitle(adapter.getItemCount());
        // A new adapter starts outside edit mode, so the bottom bar starts hidden.
        rlBottom.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        tvSelected = (TextView) findViewById(R.id.tv_selected);
        tvDeleted = (TextView) findViewById(R.id.tv_deleted);
        tvSelected.setOnClickListener(this);
        tvDeleted.setOnClickListener(this);
        rlDetail = (RelativeLayout) findViewById(R.id.rl_detail);
        rlDetail.setOnClickListener(this);
        codestr = (TextView) rlDetail.findViewById(R.id.tv_strcode);
        ivBar = (ImageView) rlDetail.findViewById(R.id.iv_barcode);
        tvCopy = (TextView) rlDetail.findViewById(R.id.tv_copy);
        tvShare = (TextView) rlDetail.findViewById(R.id.tv_share);
        tvOpen = (TextView) rlDetail.findViewById(R.id.tv_open);
        tvCopy.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
        adapter.setOnItemClickLitener(new HistoryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, QCode mqCode) {
                Log.i("zyhua_scanning2", "click position = " + position + ", mqCode = " + mqCode.toString());
                rlDetail.setVisibility(View.VISIBLE);
                QCode qCode = dao.queryDetailById(mqCode.getId());
                codestr.setText(qCode.getCodestr());
                Bitmap bitmap = Utils.byt2BitMap(qCode.getBarCodeImg());
                ivBar.setImageDrawable(Utils.bitMap2Drawable(HistoryActivity.this, bitmap));
            }

            @Override
            public void onItemLongClick(View view, int position, QCode mqCode) {
                Log.i("zyhua_scanning2", "Long click pos = " + position + ", mqCode = " + mqCode.toString());
                rlBottom.setVisibility(View.VISIBLE);
                adapter.changeEditMode();
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (rlDetail.getVisibility() == View.VISIBLE) {
            rlDetail.setVisibility(View.GONE);
        } else {
            if (adapter.isEditMode()) {
                adapter.changeEditMode();
                resetEditMode();
                rlBottom.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        rlDetail.setVisibility(View.GONE);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These three actions all work on the code text currently shown in the detail panel.
            case R.id.tv_copy:
                Utils.copyText(this, codestr.getText().toString());
                break;
            case R.id.tv_share:
                Utils.shareCode(this, codestr.getText().toString());
                break;
            case R.id.tv_open:
                Utils.openUri(this, codestr.getText().toString());
                break;
            case R.id.tv_selected:
                // Acts as a toggle: a second press clears every check through resetEditMode.
                if (isSelectedAll) {
                    resetEditMode();
                } else {
                    tvSelected.setText(getResources().getString(R.string.str_cancel_all));
                    isSelectedAll = true;
                    adapter.SelectAll();
                }
                break;
            case R.id.tv_deleted:
                // The deleted count must be read for the toast before resetStatus sets it back to
                // zero. Edit mode is also left and the selection cleared, so the list returns to
                // its normal swipe state.
                adapter.deleteSelectItem();
                adapter.changeEditMode();
                resetEditMode();
                rlBottom.setVisibility(View.GONE);
                // For example, deleting three rows formats the tip string with "3"; if nothing was
                // checked, the error tip is shown instead.
                if (adapter.getDeletedCount() > 0) {
                    Toast.makeText(HistoryActivity.this,
                            String.format(getResources().getString(R.string.str_deleted_tip), adapter.getDeletedCount() + ""),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HistoryActivity.this, getResources().getString(R.string.str_deleted_error_tip),
                            Toast.LENGTH_SHORT).show();
                }
                adapter.resetStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Restores the select-all label and unchecks every row, both in the adapter's position map and
     * in each QCode's check flag.
     */
    public void resetEditMode() {
        tvSelected.setText(getResources().getString(R.string.str_select_all));
        isSelectedAll = false;
        adapter.cancleSelectAll();
    }

    public void setActionBarTitle(int count) {
        getActionBar().setTitle(getResources().getString(R.string.str_history) + "(" + count + ")");
    }

    /**
     * Inner class so it can update this activity's title, label and flag directly from the
     * adapter's broadcasts.
     */
    public class StatusChangeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("zyhua_scanning2", "action = " + action);
            if (ACTION_DATA_CHANGE.equals(action)) {
                setActionBarTitle(adapter.getItemCount());
            }
            if (ACTION_CHANGE_TO_CANCLE_ALL.equals(action)) {
                tvSelected.setText(getResources().getString(R.string.str_cancel_all));
                isSelectedAll = true;
            }
            if (ACTION_CHANGE_TO_SELECT_ALL.equals(action)) {
                tvSelected.setText(getResources().getString(R.string.str_select_all));
                isSelectedAll = false;
            }
        }
    }
}
