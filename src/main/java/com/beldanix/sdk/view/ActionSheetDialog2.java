/*
 * Builds a dialog of tappable rows, each with a label, a text colour, a photo or camera icon and a
 * click callback. Calls must come in order. The constructor reads the default display, and build()
 * inflates the sheet and creates the Dialog. The title and cancel setters then use those views,
 * addItem only queues SheetItem records, and show() turns the queue into row views before
 * displaying. Each row tap reports the row's 1-based position to its listener and then dismisses
 * the dialog.
 */
package com.beldanix.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldanix.AppResources;
import com.beldanix.sdk.SdkBuilder;

import java.util.ArrayList;
import java.util.List;

/**
* 底部弹框
*
*/
public class ActionSheetDialog2 {
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    
    /**
     * Set only by setTitle; populateItems reads it to pick row background shapes, so setTitle must
     * run before show() to affect them.
     */
    private boolean hasTitle = false;
    /**
     * Kept from the constructor so build() can size the sheet to the screen width and
     * populateItems can cap long lists at half the screen height.
     */
    private Display display;
    
    /**
     * Created lazily by the first addItem. If no item is ever added it stays null, and show()
     * displays the sheet with no rows.
     */
    private List<SheetItem> items;
    
    public ActionSheetDialog2(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }
    
    @SuppressLint("InflateParams")
    public ActionSheetDialog2 build() {
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.toast_view_actionsheet, null);
        
        // The minimum width makes the sheet span the full display width even when its content is
        // narrower.
        view.setMinimumWidth(display.getWidth());  // 设置弹出框最小宽度
        
        scrollView = (ScrollView) view.findViewById(AppResources.Id.sLayout_content);  
        contentLayout = (LinearLayout) view.findViewById(AppResources.Id.lLayout_content);  
        titleView = (TextView) view.findViewById(AppResources.Id.txt_title);  
        
        dialog = new Dialog(context, AppResources.Style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        
        Window dialogWindow = dialog.getWindow();
        // Gravity LEFT with x and y offsets of 0 keeps the window flush against the left edge,
        // centred vertically.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);  // 这里设置弹出位置可以更好的贴近父布
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;  // 新位置X坐标
        lp.y = 0;  // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        
        return this;
    }
    
    /**
     * 设置标题
     * 
     * @param title
     * @return
     */
    public ActionSheetDialog2 setTitle(String title) {
        // Recording the title changes how show() picks row backgrounds: with a title, the first
        // row gets the middle shape instead of the top one.
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(""));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        return this;
    }
    
    /**
     * 是否可取消
     * 
     * @param cancel
     * @return
     */
    public ActionSheetDialog2 setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }
    
    /**
     * 设置点击外部是否可取消
     * 
     * @param cancel
     * @return
     */
    public ActionSheetDialog2 setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }
    
    /**
     * 添加条目
     * 
     * @param item
     *            ：条目名称
     * @param color
     *            ：条目的颜色
     * @param listener
     *            ：条目的监听器
     * @param resId
     *            ：图片类型 0相册 其他照相机
     * @return
     */
    public ActionSheetDialog2 addItem(String item, SheetItemColor color, OnSheetItemClickListener listener,
            int resId) {
        // Duplicates are kept, and rows appear in the order they were added.
        if (items == null) {
            items = new ArrayList<SheetItem>();
        }
        items.add(new SheetItem(item, color, listener, resId));
        return this;
    }
    
    /**
     * 填充条目
     */
    private void populateItems() {
        // Rows are appended to contentLayout every time this runs, so each built sheet should be
        // shown once; a second show() adds every row again.
        if (items != null && items.size() > 0) {
            int size = items.size();  // 条目个数
            
            // 高度设置
            if (size >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                params.height = (int) (display.getHeight() * 1.0 / 2);
                scrollView.setLayoutParams(params);
            }
            
            // 循环添加条目
            for (int i = 1; i <= size; i++) {
                final SheetItem item = items.get(i - 1);
                String name = item.label;
                SheetItemColor color = item.color;
                int resId = item.iconType;
                final OnSheetItemClickListener listener = item.listener;
                
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                        AppResources.Layout.toast_view_item, null);
                
                ImageView icon = (ImageView) itemLayout.findViewById(AppResources.Id.toast_view_itme_icon);
                TextView text = (TextView) itemLayout.findViewById(AppResources.Id.toast_view_itme_text);
                
                text.setText(name);
                text.setTextSize(18);
                text.setGravity(Gravity.CENTER_VERTICAL);
                
                // iconType 0 picks the photo drawable; every other value, including negative ones,
                // picks the camera drawable.
                if (resId == 0) {
                    Drawable drawable = SdkBuilder.getAppContext().getResources().getDrawable(AppResources.Drawable.photo_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    icon.setImageDrawable(drawable);
                } else {
                    Drawable drawable = SdkBuilder.getAppContext().getResources().getDrawable(AppResources.Drawable.camera_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    icon.setImageDrawable(drawable);
                }
                
                // 背景图片之设置
                if (size == 1) {
                    if (hasTitle) {
                        itemLayout.setBackgroundResource(AppResources.Drawable.actionsheet_bottom_selector);
                    } else {
                        itemLayout.setBackgroundResource(AppResources.Drawable.actionsheet_single_selector);
                    }
                } else {
                    if (hasTitle) {
                        if (i >= 1 && i < size) {
                            itemLayout.setBackgroundResource(AppResources.Drawable.actionsheet_middle_selector);
                        } else {
                            itemLayout.setBackgroundResource(AppResources.Drawable.actionsheet_bottom_selector);
                        }
                    } else {
                        if (i == 1) {
                            itemLayout.setBackgroundResource(AppResources.Drawable.actionsheet_top_selector);
                        } else if (i < size) {
                            itemLayout.setBackgroundResource(AppResources.Drawable.actionsheet_middle_selector);
                        } else {
                            itemLayout.setBackgroundResource(AppResources.Drawable.actionsheet_bottom_selector);
                        }
                    }
                }
                
                // 字体颜色之设置
                if (color == null) {
                    text.setTextColor(Color.parseColor(""));
                } else {
                    text.setTextColor(Color.parseColor(color.getName()));
                }
                
                // 高度之设置
                float scale = context.getResources().getDisplayMetrics().density;
                int height = (int) (45 * scale + 0.5f);
                LinearLayout.LayoutParams distanceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                itemLayout.setLayoutParams(distanceParams);
                
                // 条目事件监听
                final int position = i;
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so if it throws, the dialog stays
                        // open.
                        listener.onClick(position);
                        dialog.dismiss();
                    }
                });
                
                // 将条目加入容器
                contentLayout.addView(itemLayout);
            }
        }
    }
    
    /**
     * Rows are created here rather than in addItem, so items added after show() are not displayed.
     */
    public void show() {
        populateItems();  // 动态添加条目布局文件
        dialog.show();
    }
    
    /**
     * 接口：条目监听器
     */
    public interface OnSheetItemClickListener {
        /**
         * which is the 1-based row position, in the order the items were added.
         */
        void onClick(int which);
    }
    
    /**
     * 条目之颜色
     */
    public enum SheetItemColor {
        Blue(""), Red("");
        private String name;
        
        private SheetItemColor(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
    }
    
    /**
     * 条目数据模型类
     */
    public class SheetItem {
        String label;
        SheetItemColor color;
        OnSheetItemClickListener listener;
        int iconType;  // 图片类型 0相册 其他照相机
        
        public SheetItem(String label, SheetItemColor color, OnSheetItemClickListener listener, int iconType) {
            this.label = label;
            this.color = color;
            this.listener = listener;
            this.iconType = iconType;
        }
    }
}
