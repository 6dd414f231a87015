package com.elnonia.lib.swipelistview;

/**
 * Listener使用SwipeListView的接口
 *
 */
public interface SwipeListViewListener {

	/**
	 * 当用户按下前视图时调用
	 *
	 * @param position 被按下item
	 */
	public void onClickFrontView(int position);

	/**
	 * 当用户按下后视图时调用
	 *
	 * @param position 被按下item
	 */
	public void onClickBackView(int position);

	/**
	 * 当items被移除时调用
	 *
	 * @param position 被移除的positions
	 */
	public void onDismiss(int[] position);

	/**
	 * 当列表发生一些改变时调用
	 */
	public void onListChanged();

	/**
	 * 当用户正在从一个位置滑动到另一个位置时调用
	 *
	 * @param position 拖动开始position
	 * @param x        当前offset从左边，减去任何滚动偏移量
	 */
	public void onMove(int position, float x);

	/**
	 * 当用户开始打开一个item时调用
	 *
	 * @param position        whoose position
	 * @param action          滑动动作
	 * @param toRight         如果向右滑动 = True
	 */
	public void onStartOpen(int position, int action, boolean toRight);

	/**
	 * 当用户开始关闭items时调用
	 *
	 * @param position position
	 * @param right    如果向右滑动close，返回True，向左滑动close，返回False
	 */
	public void onStartClose(int position, boolean right);

	/**
	 * 当用户关闭条目时调用
	 *
	 * @param position position
	 * @param fromRight 如果向右滑动close，返回True，向左滑动close，返回False
	 */
	public void onClosed(int position, boolean fromRight);

	/**
	 * 用户改变选择时调用
	 *
	 * @param position  position
	 * @param selected  If item is selected
	 */
	public void onChoiceChanged(int position, boolean selected);

	/**
	 * 用户开始选择items时调用
	 */
	public void onChoiceStarted();

	/**
	 * 用户结束选择items时调用
	 */
	public void onChoiceEnded();

	/**
	 * 到达列表第一项时调用
	 */
	public void onFirstListItem();

	/**
	 * 到达列表最后一项时调用
	 */
	public void onLastListItem();
	
	/**
	 * 开始打开项目时调用,返回SwipeListView.SWIPE_MODE_NONE不激活
	 *
	 */
	public int onChangeSwipeMode(int position);
}
