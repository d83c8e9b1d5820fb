/*
 * Loads every QCode record from QcodeDao once, at construction, and binds them to swipeable rows.
 * In edit mode each row shows a checkbox and swiping is turned off. Selection is kept in two
 * places: a position-to-checked map, and each QCode's own check flag. The map drives select-all
 * checks, while the flags decide what deleteSelectItem removes. Changes reach HistoryActivity only
 * through broadcasts; swipe delete and batch delete both remove the record from the list and the
 * database.
 */
package com.zalmetia.agold.agoldscanning.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetia.agold.agoldscanning.HistoryActivity;
import com.zalmetia.agold.agoldscanning.R;
import com.zalmetia.agold.agoldscanning.dao.QcodeDao;
import com.zalmetia.agold.agoldscanning.domain.QCode;
import com.zalmetia.agold.agoldscanning.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private List<QCode> mDatas;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;
    private QcodeDao dao;
    private Context mContext;
    private boolean isEditMode = false;
    /**
     * Counts rows removed by deleteSelectItem until resetStatus clears it; swipe deletes are not
     * counted.
     */
    private int deletedCount = 0;

    /**
     * Keyed by adapter position. It is filled lazily during binding and rebuilt by initMap, and
     * the loops over it assume keys run from 0 to size-1.
     */
    private Map<Integer, Boolean> map = new HashMap<>();

    public HistoryAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        dao = new QcodeDao(context);
        mDatas = dao.queryAllDatas();
        // A null result becomes an empty list, so the item count is 0 rather than failing.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
    }

    /**
     * Gives each current row an unchecked entry; for example, four records give keys 0 to 3, all
     * false.
     */
    private void initMap() {
        map.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            map.put(i, false);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {

        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(
                mInflater.inflate(R.layout.item_cst_swipe, parent,
                        false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final QCode qCode = mDatas.get(position);
        holder.tv_codestr.setText(qCode.getCodestr());
        holder.tv_date.setText(qCode.getDate());
        final int id = qCode.getId();
        // Edit mode shows the checkbox and disables both swiping and the content click area on
        // every bound row.
        if (isEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            ((SwipeMenuLayout) holder.itemView).setSwipeEnable(false);
            holder.content.setEnabled(false);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            ((SwipeMenuLayout) holder.itemView).setSwipeEnable(true);
            holder.content.setEnabled(true);
        }
        // Ensures an entry exists before setChecked below unboxes it.
        if (map.get(position) == null) {
            map.put(position, false);
        }
        // The listener is attached before setChecked, so setting a different state during binding
        // also updates the QCode flag and sends a broadcast. The row's layout position is read at
        // event time because rows may have shifted since binding.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = holder.getLayoutPosition();
                map.put(pos, isChecked);
                qCode.setCheck(isChecked);
                if (isSelectAll()) {
                    mContext.sendBroadcast(new Intent(HistoryActivity.ACTION_CHANGE_TO_CANCLE_ALL));
                } else {
                    mContext.sendBroadcast(new Intent(HistoryActivity.ACTION_CHANGE_TO_SELECT_ALL));
                }
                Log.i("zyhua", "ischeck = " + isChecked + ",  deletedCount = " + deletedCount);
            }
        });
        holder.checkBox.setChecked(map.get(position));
        // Swipe delete removes the row from the list and the database, animates the removal, and
        // broadcasts so the title count updates.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                Log.i("zyhua", "pos = " + pos + ", click delete  id = " + id);
                mDatas.remove(pos);
                dao.deleteData(id);
                notifyItemRemoved(pos);
                mContext.sendBroadcast(new Intent(HistoryActivity.ACTION_DATA_CHANGE));
            }
        });

        // Click handlers are attached only if a listener was set before the row was bound.
        if (mOnItemClickLitener != null) {
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(v, pos, qCode);
                }
            });
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // The map is rebuilt before the long-click callback, so the activity's
                    // setSelectItem starts from all rows unchecked.
                    initMap();
                    mOnItemClickLitener.onItemLongClick(v, pos, qCode);
                    return true;
                }
            });
        }

    }

    /**
     * True only if keys 0 to size-1 are all checked; an empty map counts as all selected.
     */
    public boolean isSelectAll() {
        for (int i = 0; i < map.size(); i++) {
            if (!map.get(i)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void changeEditMode() {
        isEditMode = !isEditMode;
    }

    /**
     * Flips the stored check for one position and rebinds that row, which applies the new state to
     * its checkbox.
     */
    public void setSelectItem(int position) {
        if (map.get(position)) {
            map.put(position, false);
        } else {
            map.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Marks every row in both the map and the QCode flags, then rebinds all rows so the checkboxes
     * show it.
     */
    public void SelectAll() {
        for (int i = 0; i < map.size(); i++) {
            map.put(i, true);
        }
        for (int i = 0; i < mDatas.size(); i++) {
            QCode qCode = mDatas.get(i);
            qCode.setCheck(true);
        }
        notifyDataSetChanged();
    }

    public void cancleSelectAll() {
        for (int i = 0; i < map.size(); i++) {
            map.put(i, false);
        }
        for (int i = 0; i < mDatas.size(); i++) {
            QCode qCode = mDatas.get(i);
            qCode.setCheck(false);
        }
        notifyDataSetChanged();
    }

    /**
     * The first checked map entry starts a pass that removes every QCode whose flag is set, so
     * later passes find nothing left to remove. Example: with [A,B,C,D,E] and B and D checked, B
     * is removed at index 1, leaving [A,C,D,E]; D is then removed at index 2, and the count is 2.
     * Each index is read before removal so notifyItemRemoved gets the right position.
     */
    public void deleteSelectItem() {
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i)) {
                for (Iterator<QCode> iterator = mDatas.iterator(); iterator.hasNext(); ) {
                    QCode qCode = iterator.next();
                    if (qCode.isCheck()) {
                        deletedCount++;
                        int position = mDatas.indexOf(qCode);
                        iterator.remove();
                        dao.deleteData(qCode.getId());
                        notifyItemRemoved(position);
                    }
                }
            }
        }
        mContext.sendBroadcast(new Intent(HistoryActivity.ACTION_DATA_CHANGE));
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public void resetStatus() {
        deletedCount = 0;
    }


    /**
     * Holds the views of one item_cst_swipe row; its root view is cast to SwipeMenuLayout during
     * binding to switch swiping on or off.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_codestr, tv_date;
        LinearLayout content;
        Button btnDelete;
        CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_codestr = (TextView) itemView.findViewById(R.id.tv_titlt);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            content = (LinearLayout) itemView.findViewById(R.id.content);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }


    /**
     * Position is the row's layout position at the time of the click, and qCode is the record it
     * was bound to.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, QCode qCode);

        void onItemLongClick(View view, int position, QCode qCode);
    }
}
