/*
 * Backs an AdapterView list of File rows. Each row shows an icon, name, size and modification
 * time, plus a more button that opens a popup menu to rename, copy or delete that entry. The
 * adapter keeps the list it is given and re-sorts it in place on every notifyDataSetChanged, using
 * a comparator from ComparatorFactory, so a new sort mode shows only after the next refresh. A
 * row's position travels through the more button's tag into FileMenuHandler, whose menu actions
 * read and change the same shared list and then refresh the adapter. Copying is handed off to an
 * optional CopyListener.
 */
package com.project.blackydex.sysframeworklibrary.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.project.blackydex.sysframeworklibrary.R;
import com.project.blackydex.sysframeworklibrary.dialog.RenameDialog;
import com.project.blackydex.sysframeworklibrary.sort.ComparatorFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FileAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is held by reference, not copied, so sorting and deletions here also change the
     * caller's list.
     */
    ArrayList<File> files;
    /**
     * Replaced with a fresh handler on each getView call, so the one made in the constructor only
     * matters until the first row is bound.
     */
    FileMenuHandler clickListener;
    //默认排序：文件夹在前，按名称升序
    int sortMode = 1;
    /**
     * Optional; while it is null the copy menu action does nothing.
     */
    CopyListener copyListener;

    public FileAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
        clickListener = new FileMenuHandler();
    }

    /**
     * 设定排序方法
     */
    public void setSortMode(int sortMode) {
        // Only stores the mode; the list is re-sorted on the next notifyDataSetChanged or
        // replaceFiles, not here.
        this.sortMode = sortMode;
    }

    /**
     * 替换当前文件列表，并根据当前的排序方法排序
     */
    public File[] replaceFiles(ArrayList<File> files) {
        this.files = files;
        sortFiles();
        // notifyDataSetChanged sorts again with the same mode before redrawing, so the list is in
        // order by the time the snapshot below is built.
        notifyDataSetChanged();
        // The returned array is a snapshot in sorted order; later changes to the list do not show
        // in it.
        File[] result = new File[this.files.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = this.files.get(i);
        }
        return result;
    }

    public File[] getFiles() {
        // Copies the current order into a new array, and that order is only as sorted as the last
        // refresh left it.
        File[] files = new File[this.files.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = this.files.get(i);
        }
        return files;
    }

    /**
     * 根据排序方法排序
     */
    private void sortFiles() {
        // Modes outside 1 to 12 give a null comparator, which Collections.sort treats as File's
        // natural ordering by path.
        Comparator<File> comparator = ComparatorFactory.getComparator(this.sortMode);
        Collections.sort(this.files, comparator);
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting on every refresh keeps the list ordered after outside edits such as the removal
        // in confirmDelete, and the sort finishes before the views are told to redraw.
        sortFiles();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int position) {
        return this.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a file across sorts or deletions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new FileMenuHandler is made for each row bound. It finds its file later from the
        // button's tag rather than from this position, so a recycled row still opens the menu for
        // the file it currently shows.
        File file = this.files.get(position);
        //点击菜单的事件处理
        clickListener = new FileMenuHandler();
        //处理convertView复用的问题
        ViewHolder holder;
        // Rows are inflated without a parent. Each new row keeps its ViewHolder in its tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_file_cell, null);
            holder = new ViewHolder(convertView);
            //convertview和holder绑定，用于复用
            convertView.setTag(holder);
        } else {
            //取出convertview中的holder，进行再次赋值
            holder = (ViewHolder) convertView.getTag();
        }
        //为holder赋值
        if (file.isDirectory()) {
            // Folders get an empty size field so that a recycled row that last showed a file does
            // not keep its old size.
            holder.icon.setImageResource(R.drawable.folder);
            holder.sizeView.setText("");
        } else {
            holder.icon.setImageResource(R.drawable.file);
            holder.sizeView.setText(formatSize(file));
        }
        //设置moreButton上的tag为当前position，用于点击时识别文件
        holder.moreButton.setTag(position);
        DateFormat dateFormat = new SimpleDateFormat("");
        holder.nameView.setText(file.getName());
        // lastModified is milliseconds since the epoch, so it can be wrapped in a Date directly; a
        // missing path gives 0.
        holder.timeView.setText(dateFormat.format(new Date(file.lastModified())));

        // Set on every bind because the handler was replaced above; the button's tag, not the
        // handler, carries the position.
        holder.moreButton.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Returns the raw byte count below 1024, and otherwise scales by 1024, 1024² or 1024³ before
     * formatting. For example, 1536 bytes passes 1.5 to String.format and 3145728 bytes passes
     * 3.0. Anything that is not a regular file, including a folder or a missing path, yields null.
     */
    public static String formatSize(File file) {
        if (file.isFile()) {
            long size = file.length();
            if (size < 1024) {
                return size + "";
            } else if (size >= 1024 && size < 1024 * 1024) {
                return String.format("", (double) size / 1024);
            } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
                return String.format("", (double) size / (1024 * 1024));
            } else if (size >= 1024 * 1024 * 1024) {
                return String.format("", (double) size / (1024 * 1024 * 1024));
            }
        }
        return null;
    }

    /**
     * 显示询问对话框
     *
     * @param context     上下文
     * @param title       标题
     * @param message     message
     * @param yesListener 选择是时的操作
     * @param noListener  选择否时的操作
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // Builds and shows the dialog at once and returns it already visible. Either listener may
        // be null, and then that button only closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("", yesListener)
                .setPositiveButton("", noListener)
                .show();
    }

    /**
     * 递归删除文件
     */
    public static void deleteRecursively(File file) {
        // Folders are emptied depth-first before the final delete removes them, and a null
        // listFiles result, as for an unreadable folder, just skips the children. Delete failures
        // are not reported, so callers check exists() afterwards.
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
        }
        // For a plain file this second call finds nothing left to remove; for a folder it only
        // succeeds once every child is gone.
        file.delete();
    }

    /**
     * 设定复制事件的回调处理
     */
    public void setCopyListener(CopyListener copyListener) {
        // May be set at any time, because the handler reads it only when the copy item is chosen.
        this.copyListener = copyListener;
    }

    /**
     * 包装需要复用的View控件
     */
    public static class ViewHolder {
        /**
         * Each field caches one view from the list_file_cell row, so getView only reassigns their
         * contents.
         */
        ImageView icon;
        TextView nameView;
        TextView sizeView;
        TextView timeView;
        ImageButton moreButton;

        public ViewHolder(View rootView) {
            this.icon = (ImageView) rootView.findViewById(R.id.file_image);
            this.nameView = (TextView) rootView.findViewById(R.id.file_name);
            this.sizeView = (TextView) rootView.findViewById(R.id.file_size);
            this.timeView = (TextView) rootView.findViewById(R.id.file_time);
            this.moreButton = (ImageButton) rootView.findViewById(R.id.file_more);

        }
    }

    /**
     * 进行弹出菜单点击事件的处理
     */
    public class FileMenuHandler implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * Set by onClick from the button's tag and read by every menu action afterwards, so the
         * actions rely on the popup having been opened through onClick.
         */
        Integer position;

        @Override
        public void onClick(final View v) {
            // The tag is the position that getView stored when this row was last bound.
            this.position = (Integer) v.getTag();
            //显示菜单项
            PopupMenu popupMenu = new PopupMenu(context, v);
            //获取菜单项对象
            popupMenu.inflate(R.menu.file_list_popup_menu);
            //设定消失事件处理
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    //启用动画
                    RotateAnimation dismissAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // Turns the button back from 180 to 0 degrees around its centre, and fillAfter
                    // keeps the final angle once the animation ends.
                    dismissAnimation.setDuration(200);
                    dismissAnimation.setFillAfter(true);
                    v.startAnimation(dismissAnimation);
                }
            });
            //设定处理事件
            popupMenu.setOnMenuItemClickListener(this);
            // The menu is inflated fresh on each click, so copy visibility is set every time. It
            // is hidden only for folders; a missing path is not a directory and still offers copy.
            if (files.get(position).isDirectory()) {
                popupMenu.getMenu().findItem(R.id.more_copy).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.more_copy).setVisible(true);
            }
            //启用动画
            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Mirrors the dismiss animation: 0 to 180 degrees about the centre over 200 ms, held
            // at the end by fillAfter.
            animation.setDuration(200);
            animation.setFillAfter(true);
            v.startAnimation(animation);
            //显示菜单
            popupMenu.show();
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.more_rename) {
                rename();
            } else if (item.getItemId() == R.id.more_copy) {
                copyFile();
            } else if (item.getItemId() == R.id.more_remove) {
                confirmDelete();
            }
            // Returns true for every item, including ones not matched above, so the click always
            // counts as handled.
            return true;
        }

        /**
         * 发起删除文件的询问
         */
        private void confirmDelete() {
            // The File is captured now, so the dialog's callback deletes this file even if the
            // list is re-sorted before the user answers.
            final File file = files.get(this.position);
            //删除文件
            showConfirmDialog(context, "", "" + file.getName() + "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteRecursively(file);
                    // Only a path that is really gone is taken out of the list, so a partly
                    // deleted folder stays listed. files.remove matches by File.equals, which
                    // compares paths.
                    if (!file.exists()) {
                        files.remove(file);
                        //UI变化
                        notifyDataSetChanged();
                        showToast(file.getName() + "");
                    }
                }
            }, null);
        }

        /**
         * 显示Toast
         */
        private void showToast(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * 复制文件事件处理
         */
        private void copyFile() {
            if (copyListener != null) {
                // Hands over the File itself and leaves what copying means to the listener.
                copyListener.doCopy(files.get(this.position));
            }
        }

        /**
         * 显示重命名对话框
         */
        private void rename() {
            showToast(position + "");
            // The dialog gets the shared list and position, so whatever it changes there is what
            // the callback reads back.
            RenameDialog dialog = new RenameDialog(context, files, position);
            dialog.setCallback(new RenameDialog.RenameCallback() {
                @Override
                public void onResult(boolean result) {
                    // The entry is read at the same position after the dialog and before the
                    // re-sort, to tell a file from a folder for the message.
                    String message = files.get(position).isFile() ? "" : "";
                    message = result ? message + "" : message + "";
                    showToast(message);
                    // Re-sorting through replaceFiles moves the renamed entry to its place under
                    // the current sort mode and redraws the list.
                    replaceFiles(files);
                }
            });
            dialog.show();
        }
    }

    /**
     * 按下复制菜单时的回调
     */
    public interface CopyListener {
        /**
         * 进行复制事件处理
         *
         * @param file 待复制的文件
         */
        public void doCopy(File file);
    }
}
