/*
 * Implements drag-to-reorder on a ListView backed by a DragListViewTaskAdapter. A long press,
 * taken only while the network is available, snapshots the row into a bitmap tilted by 2 degrees,
 * adds it as a full-screen overlay through WindowManager, and tells the adapter to hide the
 * original row. While the finger moves, onTouchEvent shifts the overlay, auto-scrolls the list and
 * animates the rows passed over so a gap opens. Lifting or cancelling removes the overlay and has
 * the adapter swap the data at the start and final positions. dragPosition and lastPosition are
 * static, so all instances share them.
 */
package com.elnonia.ui.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.utils.Logger;
import com.elnonia.core.utils.NetUtils;

public class DragListView extends ListView{
	private WindowManager windowManager;// windows窗口控制类
    private WindowManager.LayoutParams windowParams;// 用于控制拖拽item的显示的参数
    private ImageView dragImageView;// 被拖拽的项，在window中显示
    /**
     * Row currently under the finger; changed by itemsAnimation and used by doScroller and
     * notifyAdapter.
     */
    private static int dragPosition;// 正在拖拽的position
    private int startPosition;
    private int top;
    private int left;
    private int height;
    /**
     * Both scroll bounds are set to half the list height in getSpacing, so any y other than the
     * exact middle produces a scroll step.
     */
    private int downScrollBounce;// 下边缘
    private int upScrollBounce;// 上 边缘
    private int current_Step;// 当前的滚动步长
    private static final int step = 15; // item的滚动速度
    private static final int ANIMATION_DURATION = 200;
    private static int lastPosition; // 上一次拖拽到的位置
    /**
     * Set to the down y minus the row's top in window coordinates; onTouchEvent ignores any move
     * at or above it.
     */
    private int offset; //起点到item顶部的距离
    private boolean hasGetSpacing = false;// 记录是否已经获取了项间距
	private int mItemHeight = 0; // 每个项的高度
	private int divider;// 项间距
	/**
	 * Builds up every translation of the overlay bitmap since the drag began.
	 */
	Matrix matrix4Drag;
    /**
     * Last pointer position in window coordinates, used by onDrag to work out each delta.
     */
    PointF startPoint = new PointF();
    
    private boolean isSameDragDirection = true;//滑动方向和上一次相同
    /**
     * -1 means no move yet, 0 means the last step went down and 1 means it went up; a change flips
     * isSameDragDirection.
     */
    private int lastFlag = -1;//上一次flag值,用于判断滑动方向
    
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // "window" is the WINDOW_SERVICE name.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        windowManager = (WindowManager) getContext().getSystemService("window");
    }
    
    @Override
	public DragListViewTaskAdapter getAdapter() {
		// Throws ClassCastException if any other adapter type is set.
		return (DragListViewTaskAdapter) super.getAdapter();
	}
    
    /**
     * 获取项间距
     */
    private void getSpacing() {
    	hasGetSpacing = true;
    	upScrollBounce = getHeight() / 2;
        downScrollBounce = getHeight() / 2;
    	int[] tempLocation0 = new int[2];
		int[] tempLocation1 = new int[2];
		ViewGroup itemView0 = (ViewGroup) getChildAt(0);
		ViewGroup itemView1 = (ViewGroup) getChildAt(1);
		if (itemView0 != null) {
			itemView0.getLocationOnScreen(tempLocation0);
			if (itemView1 != null) {
				itemView1.getLocationOnScreen(tempLocation1);
				divider = (int) (tempLocation1[1] - tempLocation0[1] - itemView0.getHeight());
			}
		}
    }
    /**
	 * 获取position项的高度
	 */
	private void getItemHeight(int position) {
		// Child indexes count from the first visible row, so the position is shifted by
		// getFirstVisiblePosition.
		ViewGroup item = (ViewGroup)this.getChildAt(position - this.getFirstVisiblePosition());
		mItemHeight = item.getHeight();
	}
	
	/**
     * 拦截down和long事件。不然长按事件无法进行
     */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each down event installs a fresh long-click listener that captures that event, which
			// is how the long-press handler knows where the finger landed.
			return setOnItemLongClickListener(ev);
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean setOnItemLongClickListener(final MotionEvent ev){
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Without network the long press starts nothing, and returning false leaves the
				// long click unconsumed.
				if (NetUtils.isNetworkAvailable()) {
					int y = (int) ev.getY();
					int x = (int) ev.getX();
					// Start, current and last positions all begin at the pressed row.
					lastPosition = startPosition = dragPosition = position;
					ViewGroup dragger = (ViewGroup) getChildAt(startPosition - getFirstVisiblePosition());
					getItemHeight(startPosition);// 获取item项的高度
					if (!hasGetSpacing) {
						getSpacing();// 获得项间距
					}
					int[] dragger_location = new int[2];
					dragger.getLocationInWindow(dragger_location);
					//手指离拖动item顶部距离
					offset = y - dragger_location[1];
					int[] location = new int[2];
					DragListView.this.getLocationInWindow(location);
					top = location[1];
					
					left = location[0];
					startPoint.set(left + x, top + y);
					height = DragListView.this.getHeight();

					// The old cache is dropped first so the snapshot shows the row's current
					// content.
					dragger.destroyDrawingCache();
					dragger.setDrawingCacheEnabled(true);
					Bitmap orig_bitmap = dragger.getDrawingCache(true);
					Matrix matrix = new Matrix();
					matrix.postScale(1.0f, 1.0f);
					// Rotates the snapshot by 2 degrees around its centre.
					matrix.postRotate(2, orig_bitmap.getWidth() / 2, orig_bitmap.getHeight() / 2);

					Bitmap resizedBitmap = Bitmap.createBitmap(orig_bitmap, 0, 0, orig_bitmap.getWidth(),
							orig_bitmap.getHeight(), matrix, true);

					DragListViewTaskAdapter adapter = getAdapter();
					// The original row is hidden and the drop item turned off while the overlay
					// stands in for it.
					adapter.setInvisiblePosition(startPosition);
					adapter.showDropItem(false);
					adapter.notifyDataSetChanged();

					// The overlay is placed at the row's window position, moved up by the status
					// bar height.
					startDrag(resizedBitmap, dragger_location[0], dragger_location[1] - AttrAboutPhone.statusBarHeight);
				}
				return false;
			}
		});

		return super.onInterceptTouchEvent(ev);
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag overlay exists, every event is consumed here and never reaches the normal
        // ListView handling.
        if (dragImageView != null && startPosition != INVALID_POSITION) {
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	stopDrag();
                
                break;
            case MotionEvent.ACTION_MOVE:
            	int moveY = (int) ev.getY();
            	int moveX = (int) ev.getX();
                // Moves at or below the list height, or at or above offset, are ignored. onDrag
                // gets window coordinates, while onMove gets a window x and a list-relative y.
                if (moveY < height && moveY > offset) {//1、判断当前是否超过列表边界 2、判断实际拖动位置是否还未到第一个位置
					  onDrag(left + moveX, top + moveY);
					  onMove(left + moveX,moveY);
				  }
                break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * 准备拖动，初始化拖动项的图像
     * 
     * @param bm
     * @param x
     * @param y
     */
    private void startDrag(Bitmap bm, int x, int y) {
    	matrix4Drag = new Matrix();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        // The overlay cannot take focus or touches, so the gesture keeps reaching this list.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowParams.windowAnimations = 0;
        windowParams.alpha = 1f;
        windowParams.format = PixelFormat.TRANSLUCENT;
        
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The bitmap is positioned by matrix translation inside a full-screen window, not through
        // the window's x and y.
        matrix4Drag.postTranslate(x, y);
        imageView.setImageMatrix(matrix4Drag);

        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }
    
    public void onDrag(int x, int y) {
    	Logger.info("draglistview", "onDrag x ="+x+" onDrag y="+y);
        if (dragImageView != null) {
        	windowParams.alpha = 1f;
        	// Moves by the change since the last point; going from (50, 300) to (50, 320) shifts
        	// the image down 20 pixels.
        	float dx = x - startPoint.x;
			float dy = y - startPoint.y;
        	matrix4Drag.postTranslate(dx, dy);
			startPoint.set(x, y);
			dragImageView.setImageMatrix(matrix4Drag);
        }
    }
    
    public void onMove(int x, int y) {
        //滚动
        doScroller(y);
        DragListViewTaskAdapter adapter = (DragListViewTaskAdapter) getAdapter();
        if(adapter.data_task.size()!=0)//数据不为空时才有效
        	itemsAnimation(x,y);
    }
    //滚动
    public void doScroller(int y) {
        if (y < upScrollBounce) {//向上超过边界,比如手指放在顶部进行拖拽
            // A positive step moves the dragged row's top down, revealing earlier rows. With a
            // bound of 400: y = 100 gives (300 / 10) + 15 = 45, y = 700 gives -(315 / 10) = -31,
            // and y = 400 gives 0.
            current_Step = (upScrollBounce - y) / 10 + step;
        } else if (y > downScrollBounce) {//向下超过边界,比如手指放在底部进行拖拽
            current_Step = -(y - downScrollBounce + step) / 10;
        } else
            current_Step = 0;
        // Scrolling is done by re-anchoring the row at dragPosition, and is skipped if that row is
        // off screen.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            setSelectionFromTop(dragPosition, view.getTop() + current_Step);
        }
    }
    
    /**
     * 停止拖动，去除拖动项的图像
     */
    public void stopDrag() {

        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        // The direction tracking is reset so the next drag starts fresh; notifyAdapter runs even
        // when no overlay was present.
        isSameDragDirection = true;
        lastFlag = -1;
        
        notifyAdapter();
    }
    
    private void notifyAdapter(){
        DragListViewTaskAdapter adapter = (DragListViewTaskAdapter) getAdapter();
        // Swaps the start and final positions, then pastList syncs the list and the drop item is
        // shown again.
        adapter.exchangeData(startPosition,dragPosition);
        adapter.pastList();//移动数据完成后映射list修改ChangeList
        adapter.showDropItem(true);
        adapter.notifyDataSetChanged();
    }
    
    //判断移动或交换项
    private void itemsAnimation(int x, int y) {
    	// pointToPosition returns -1 when the point is not over a row.
    	int tempPosition = pointToPosition(x, y);
    	// 排除相同情况
    	if (tempPosition != -1 && tempPosition != dragPosition ) {
    		dragPosition = tempPosition;
    	 // Number of rows crossed since the last handled position; each one gets its own
    	 // animation, with lastPosition stepping one row at a time.
    	 int MoveNum = (tempPosition - lastPosition);
    	 //最终实际要移动时
	         for (int i = 1; i <= Math.abs(MoveNum); i++) {
	        	int temp;
	        	int animationY = 0;
	        	ViewGroup moveViewGroup = null;
	        	Animation moveAnimation = null;
	        	//得到方向
	    		if (MoveNum > 0) {
	    			//只执行一次
	    			if(lastFlag == -1){
	   	            	lastFlag = 0;
	   	            	isSameDragDirection = true;
	   	            }
	   	            if (lastFlag == 1){//upToDown,dowmToUp
	   	            	lastFlag = 0;
	   	            	isSameDragDirection = isSameDragDirection?false:true;
	   	            }
	   	            
	   	            // Continuing in the same direction animates the next row past lastPosition.
	   	            // After a reversal, the row at lastPosition slides back to its own place
	   	            // instead, unless the finger has already passed the start row.
	   	            if(isSameDragDirection){
	   	            	temp = lastPosition+1;
	   	            }else{
	   	            	if(startPosition<tempPosition){//down,第一次就手指超过
	   	            		temp = lastPosition+1;
	   	            		isSameDragDirection = isSameDragDirection?false:true;
	   	            	}else{//第一次就回到原点
	   	            		temp = lastPosition;
	   	            	}
	   	            
	   	            }
	   	            // A negative offset moves the row up by one row plus divider, filling the slot
	   	            // the dragged row left.
	   	            animationY = -(mItemHeight + divider);
	   	         lastPosition++;
	    		} else {
	    			//只执行一次
	    			if(lastFlag == -1){
	   	            	lastFlag = 1;
	   	            	isSameDragDirection = true;
	   	            }
	   	            if (lastFlag == 0){//upToDown,dowmToUp
	   	            	lastFlag = 1;
	   	            	isSameDragDirection = isSameDragDirection?false:true;
	   	            }
	   	            //方向相同
	   	            if(isSameDragDirection){
	   	            	temp = lastPosition-1;
	   	            }else{
	   	            	if(startPosition>tempPosition){
	   	            		temp = lastPosition-1;
	   	            		isSameDragDirection = isSameDragDirection?false:true;
	   	            	}else{
	   	            		temp = lastPosition;
	   	            	}
	   	            }
	   	            animationY = mItemHeight + divider;
	                lastPosition--;
	    		}
	    		// Assumes the target row is on screen; its index is taken relative to the first
	    		// visible row.
	    		moveViewGroup = (ViewGroup) getChildAt(temp - getFirstVisiblePosition());
	    		//生成动画
            	if(isSameDragDirection){
            		// From-self animations push a row out of its slot; to-self animations return a
            		// row from the opposite offset back to its slot.
            		moveAnimation = getFromSelfAnimation(0, animationY);
            	}else{
            		moveAnimation = getToSelfAnimation(0, -animationY);
            	}
	            
	            moveViewGroup.startAnimation(moveAnimation);
	         }
    	}
    	
    }
    
    /**
     * 从原位置移动到偏移位置的item动画
     * 
     * @param toXDelta
     * @param toYDelta
     * @return
     */
    public Animation getFromSelfAnimation(int toXDelta, int toYDelta) {
        // Moves from the view's own place to an absolute offset over 200 ms and stays there
        // because of fillAfter. The AccelerateInterpolator set last is the one that applies.
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.ABSOLUTE, toYDelta);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(ANIMATION_DURATION);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
    
    /**
     * 从偏移位置回到原位置的动画
     * 
     * @param toXDelta
     * @param toYDelta
     * @return
     */
    public Animation getToSelfAnimation(int toXDelta, int toYDelta) {
        // Starts at the absolute offset and ends at the view's own place, held after finishing.
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE,
                toXDelta, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                toYDelta, Animation.RELATIVE_TO_SELF, 0.0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(ANIMATION_DURATION);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
    
    /**
     * Builds the same motion as getFromSelfAnimation.
     */
    public Animation getAbsMoveAnimation(int toXDelta, int toYDelta) {
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.ABSOLUTE, toYDelta);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(ANIMATION_DURATION);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    public Animation getAnimation(int fromY, int toY) {
        // Moves vertically from fromY to toY in absolute pixels, with no horizontal movement.
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(ANIMATION_DURATION);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    public Animation getAbsMoveAnimation2(int toXDelta, int toYDelta) {
        // Builds the same motion as getToSelfAnimation.
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE,
                toXDelta, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                toYDelta, Animation.RELATIVE_TO_SELF, 0.0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(ANIMATION_DURATION);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
}
