/*
 * Abstract list view that adds paging, a loading row, a no-results row and pull-to-refresh over
 * data the subclass owns. The subclass returns the live list from getData, supplies row layouts
 * and binding code, and is asked for each page through loadNextPageList. It reports progress back
 * with setLoadingRemoteItems and setEndLoadingItems and calls reloadContenidos after changing the
 * data. The inner adapter counts and types rows from the outer view's state and requests a new
 * page when a row near the end is built. setPullToRefresh adds a label to the wrapper layout and a
 * touch listener that drags the list down.
 */
package com.zalribex.zs.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.partials.ZSRowLoading;
import com.zalribex.zs.partials.ZSRowNoResults;

import java.util.List;

public abstract class ZSListView extends ListView {

	/**
	 * True from nextPage until the subclass clears it; further page requests are blocked
	 * meanwhile.
	 */
	private boolean 			loadingRemoteItems 			= false;
	/**
	 * True when there are no more pages: no loading row is shown and no page is requested. The
	 * constructor sets it true, so paging starts only after setEndLoadingItems(false).
	 */
	private boolean 			endLoadingItems 			= false;
	private boolean 			autoLoadItems 				= false;
	private boolean 			pullToRefresh 				= false;			// Activate the reload list when pulling down
	private boolean 			autoRefreshListOnPullRefresh= false;
	private int 				currentPage 				= 0;
	/**
	 * Row count treated as the empty state: the no-results row sits at this position, and the
	 * first page loads when the data holds exactly this many items. It also moves the next-page
	 * trigger earlier by this many rows.
	 */
	private int 				initialRowsCont 			= 0;				// Initial results count
	protected CustomAdapter 	contentAdapter;
	private Point 				initPoint;
	private boolean 			dragging 					= false;
	/**
	 * Current pull distance in pixels; onDraw shifts the canvas by it while dragging.
	 */
	private int 				lastOffset;
	private boolean 			showNoResultsCell 			= false;
	private String 				textNoResults;
	private TextView 			textReload 					;

	public abstract List<Object> getData();
	public abstract void onSelectedItem(Object itemSelected, View itemView, int position, long id);
	public abstract void onRefresh(ZSListView listView);
	public abstract void loadNextPageList(Object lastObject, int currentPage); 										// Function called when loading the next list page
	public abstract int[] getListViewItemLayoutIds(); 															// IDs list of item layout for building new rows
	public abstract void bindDataList(AQuery aq, Object item, int position, View convertView, ViewGroup parent); // Bind the data on the layout row with AQuery
	public abstract RelativeLayout getRelativeLayoutWrapper();

	public ZSListView(Context context) {
		this(context, null);
	}
	public ZSListView(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}
	public ZSListView(Context context, AttributeSet attrs, RelativeLayout.LayoutParams params) {
		super(context, attrs);
		endLoadingItems = true;

		textNoResults = AppUtils.getString("lista_vacia_mensaje");

		// Pull-to-refresh is still off while the constructor runs, so initPullToRefresh here only
		// clears the touch listener; the view joins the wrapper when one is returned.
		if (getRelativeLayoutWrapper() != null) {
			this.initPullToRefresh();
			getRelativeLayoutWrapper().addView(this);
		}

		if (params != null) {
			this.setLayoutParams(params);
		} else {
			this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		this.setSelector(android.R.color.transparent);
		this.setDivider(null);
		this.setDividerHeight(0);
		this.setClipToPadding(false);
		this.setVerticalScrollBarEnabled(false);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Taps on the loading or no-results rows have position >= getSize() and are
				// ignored; header rows come before the data and are ignored too.
				position -= getHeaderViewsCount();
				if (position >= 0 && position < getSize()) {
					Object item = getData().get(position);
					onSelectedItem(item, itemView, position, id);
				}
			}
		});

		// Builds the adapter from the subclass data and layout ids, so getData and
		// getListViewItemLayoutIds must already answer during construction.
		this.initializeAdapter();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		isInEditMode();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Shifts drawing down by the pull distance during a drag so the list follows the finger.
		if (dragging)
			canvas.translate(0, lastOffset);
		super.onDraw(canvas);
	}

	public String getTextNoResults() { return textNoResults; }
	public void setTextNoResults(int res) { setTextNoResults(getContext().getString(res)); }
	public void setTextNoResults(String _textNoResults) { this.textNoResults = _textNoResults; }

	public boolean getShowNoResultsCell() { return showNoResultsCell; }
	public void setShowNoResultsCell(boolean show) { this.showNoResultsCell = show; }

	/*
	* -------------------------------------------------------------------------------------------------------------------------------
	* -- PULL TO REFRESH
	* -------------------------------------------------------------------------------------------------------------------------------
	*/
	private void initPullToRefresh(){
		if(pullToRefresh){
			if(getRelativeLayoutWrapper()==null)
				throw new RuntimeException("No se puede añadir el pullToRefresh si no se incluye el RelativeLayoutWrapper");

			textReload = new TextView(getContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			textReload.setLayoutParams(layoutParams);
			textReload.setText(R.string.tira_para_recargar);
			textReload.setTypeface(null, Typeface.BOLD_ITALIC);
			textReload.setGravity(Gravity.CENTER);
			textReload.setVisibility(GONE);

			textReload.setHeight(0);
			getRelativeLayoutWrapper().addView(textReload, 0);

			this.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Example: a 1000 px tall list gives maxHeight 200 and dragReloadHeight 180;
					// releasing after pulling at least 180 px triggers a refresh.
					final int maxHeight = (int) (getHeight() * 0.2f);
					final int dragReloadHeight = (int) (maxHeight * 0.9);

					if (isOnTop()) {
						textReload.setVisibility(VISIBLE);
						int action = event.getAction();
						switch (action) {
							case MotionEvent.ACTION_DOWN:
								initPoint = new Point((int) event.getRawX(), (int) event.getRawY());
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
							case MotionEvent.ACTION_UP:
								if (dragging) {
									// recargar!
									if (lastOffset >= dragReloadHeight) {
										Log.d(ZSApplication.getZSInstance().getTagDebug(),"Llamamos al listener de recarga");
										// The data is emptied and paging reset so checkLoad can
										// request page 1 again when the size matches
										// initialRowsCont; onRefresh is called after that.
										if(autoRefreshListOnPullRefresh){
											if(getData()!=null){
												getData().clear();
											}
											setCurrentPage(0);
											setLoadingRemoteItems(false);
											setEndLoadingItems(false);
											checkLoad();
										}

										onRefresh(ZSListView.this);
									}
									// The list springs back to offset 0 over 300 ms whether or not
									// the refresh threshold was reached.
									dragging = false;
									moveDraggedViewTo(0, 300);
								}
								initPoint = null;
								lastOffset=0;
								textReload.setText(R.string.tira_para_recargar);
								break;
							case MotionEvent.ACTION_MOVE:
								if (initPoint == null)
									initPoint = new Point((int) event.getRawX(), (int) event.getRawY());

								// A move counts as a drag once vertical travel exceeds twice the
								// horizontal, e.g. 50 px down against 20 px across; once dragging,
								// the parent is kept from intercepting the gesture.
								if (dragging ||
										(Math.abs(initPoint.y - event.getRawY()) > Math.abs(initPoint.x - event.getRawX()) * 2)) {
									dragging = true;
									getParent().requestDisallowInterceptTouchEvent(true);
								} else {
									getParent().requestDisallowInterceptTouchEvent(false);
								}

								// Capped at maxHeight; an upward move gives a negative offset,
								// which is passed on unchanged.
								int offset = (int) Math.min(event.getRawY() - initPoint.y, maxHeight);
								if(lastOffset>=dragReloadHeight){
									textReload.setText(R.string.suelta_para_recargar);
								}else{
									textReload.setText(R.string.tira_para_recargar);
								}

								// Only a drag moves the list; a mostly horizontal move leaves it in
								// place, as the release only springs a drag back.
								if (dragging) moveDraggedViewTo(offset, 0);
								// Consumes the move only while pulling down at the top, leaving
								// other moves to the list's own scrolling.
								return isOnTop() && offset > 0;
						}
						return false;
					} else {
						// Leaving the top resets all drag state and hides the label.
						initPoint = null;
						lastOffset=0;
						dragging = false;
						textReload.setVisibility(GONE);
						return false;
					}
				}
			});
		}else{
			this.setOnTouchListener(null);
		}
	}
	public void resetPosition(){
		moveDraggedViewTo(0, 0);
	}

	/**
	 * True when there are no rows, or when the first visible child sits exactly at the top
	 * padding.
	 */
	public boolean isOnTop() {
        if (this.getChildAt(0) != null) {
            return this.getChildAt(0).getTop() == this.getPaddingTop();
        }else{
            return true;
        }
    }
	/**
	 * Does nothing for an unchanged offset. While dragging with no duration it resizes the label
	 * and redraws, letting onDraw do the shift; otherwise it animates a translation from the old
	 * to the new offset and keeps the end position.
	 */
	private void moveDraggedViewTo(int offset, long duration) {
		if (offset == this.lastOffset)
			return;
		if (duration <= 0 && dragging) {
			this.textReload.setHeight(offset);
			this.lastOffset = offset;
			invalidate();
		} else {
			TranslateAnimation transAnim = new TranslateAnimation(0, 0,
					this.lastOffset, offset);
			transAnim.setFillEnabled(false);
			transAnim.setFillAfter(true);
			transAnim.setDuration(duration);
			this.clearAnimation();
			this.startAnimation(transAnim);
			this.textReload.setHeight(offset);
			this.lastOffset = offset;
		}
	}

	/**
	 * Requests the first page only when the data is at its initial size, no page has been asked
	 * for, nothing is loading and the end has not been reached.
	 */
	private void checkLoad(){
		if(getData()!=null && getSize()==initialRowsCont && currentPage==0 && !loadingRemoteItems && !endLoadingItems){
			nextPage(null);
		}
	}
	/**
	 * Marks loading and increments the page before the call, so the first request gets page 1; the
	 * subclass must clear loadingRemoteItems when the page arrives.
	 */
	public void nextPage(Object lastObject){
		setLoadingRemoteItems(true);
		currentPage++;
		this.loadNextPageList(lastObject, currentPage);
	}
	private void reset(){
		endLoadingItems = false;
		loadingRemoteItems = false;
		currentPage = 0;
		contentAdapter = null;
	}
	/**
	 * Used when you refresh or add new data results
	 */
	public void reloadContenidos() {
		if (this.contentAdapter == null)
			this.initializeAdapter();
		else
		 this.contentAdapter.notifyDataSetChanged();

		this.checkLoad();
	}
	public Boolean getEndLoadingItems() { return endLoadingItems; }
	public void setEndLoadingItems(Boolean endLoadingItems) { this.endLoadingItems = endLoadingItems; }
	public Boolean getLoadingRemoteItems() { return loadingRemoteItems; }
	public void setLoadingRemoteItems(Boolean loadingRemoteItems) { this.loadingRemoteItems = loadingRemoteItems; }
	public CustomAdapter getContentAdapter() { return contentAdapter; }
	public void setContentAdapter(CustomAdapter contentAdapter) {
		this.contentAdapter = contentAdapter;
	}
	public int getCurrentPage() { return currentPage; }
	public void setCurrentPage(int currentPage) { this.currentPage = currentPage; }
	public Boolean getAutoLoadItems() { return autoLoadItems; }
	public void setAutoLoadItems(Boolean autoLoadItems) {
		this.autoLoadItems = autoLoadItems;
	}
	public void setPullToRefresh(boolean pullToRefresh) {
		this.pullToRefresh = pullToRefresh;
		this.initPullToRefresh();
	}
	public void setAutoRefreshListOnPullRefresh(boolean autoRefreshListOnPullRefresh){
		this.autoRefreshListOnPullRefresh = autoRefreshListOnPullRefresh;
	}
	public boolean isDragging() {
		return dragging;
	}
	public void setInitialRowsCont(int initialRowsCont) { this.initialRowsCont = initialRowsCont; }
	/**
	 * -------------------------------------------------------------------------------------------------------------------------------
	 * -- PRIVATE INTERNAL IMPLEMENTATION FOR ANDROID ADAPTER
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	@Override
	public int getCount() {
		int cont;
		if(contentAdapter == null){ this.initializeAdapter(); }
		if(contentAdapter.showNoResultCell()){ cont = initialRowsCont + 1; }
		else{ cont = getSize(); }
		//si no hemos acabado de cargar añadimos uno más al contador con el loading
		if(!endLoadingItems){ cont = (cont + 1); }
		return cont;
	}
	public int getSize() { return getData() == null ? 0 : getData().size(); }
	private void initializeAdapter() {
		this.contentAdapter = new CustomAdapter(this.getContext(),getListViewItemLayoutIds(),getData());
		this.setAdapter(this.contentAdapter);
	}
	/**
	 * Type 0 for every data row; subclasses can return other indexes into the layout id list.
	 */
	public int getItemViewType(int position) {return 0;}
	protected class CustomAdapter extends BaseAdapter {
		private int[] resources;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int[] resIds, List<Object> items) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Subclass layout ids come first, then the no-results and loading layouts in the last
			// two slots; getItemViewType returns indexes into this array.
			resources = new int[resIds.length+2];//rows + no items + loading
			for (int i = 0; i < resIds.length; i++) {
				resources[i] = resIds[i];
			}
			//incluimos las 2 rows de loading y resultados vacios
			resources[resources.length-2] = R.layout._row_no_results;
			resources[resources.length-1] = R.layout._row_loading;

			// If autoLoadItems is set before the adapter is built, the first page is requested
			// immediately.
			if(autoLoadItems) checkLoad();
		}
		public int getCount() { return ZSListView.this.getCount(); }
		public Object getItem(int position) { return position; }
		/**
		 * Returns the layout resource id of the row's type rather than a position-based id.
		 */
		public long getItemId(int position) { return resources[this.getItemViewType(position)]; }

		public View getView(int position, View contentView, ViewGroup parent) {
			// ListView recycles views per view type, so a reused view already has the layout for
			// this position.
			contentView = contentView != null
					? contentView
					: this.inflater.inflate(this.resources[getItemViewType(position)], null);

			//comprobamos si estamos en la parte inferior del scroll para serguir cargando más items en la siguiente página
			if(position < getSize()) {
				Object item = getData().get(position);
				// Example: with 20 items and initialRowsCont 0, the next page is asked for when
				// row 19 is built; with initialRowsCont 5, at row 14. The item at that row is
				// passed on as the last object.
				if( position == (getSize()-1)-initialRowsCont //cuando apenas nos queden initialrow elementos
					&& item != null
					&& !loadingRemoteItems //y si no hemos intentado previamente cargar
					&& !endLoadingItems //ni hayamos llegado al final de la paginación
					){
					nextPage(item);
				}
			}

			contentView.setId(position);

			// The no-results and loading rows return here before binding, so bindDataList only
			// receives other rows.
			if(showNoResultCell() && position==(initialRowsCont)){
				ZSRowNoResults row = (ZSRowNoResults) contentView;
				row.setId(position);
				row.setText(getTextNoResults());
				return row;
			}

			if(!endLoadingItems && position==getSize()){
				ZSRowLoading row = (ZSRowLoading) contentView;
				row.setId(position);
				return row;
			}

			contentView = this.bindData(position, contentView, parent);
			return contentView;
		}
		public View bindData(int position, View contentView, ViewGroup parent) {

			// Rows whose data entry is null are left unbound; rows past the end of the data are
			// bound with a null item.
			if(!(position < getSize()) || !( getData().get(position)==null ) ){
				Object item = position < getSize() ? getData().get(position) : null;
				AQuery aq = new AQuery(contentView);

				ZSListView.this.bindDataList(aq, item, position,contentView,parent);
				return contentView;
			}
			return contentView;
		}

		@Override
		public int getViewTypeCount() {
			return resources.length;
		}
		@Override
		public int getItemViewType(int position) {
			// The two special rows take the last two types; every other position is delegated to
			// the outer view.
			if(showNoResultCell() && position == initialRowsCont)
				return  resources.length - 2;

			if(!endLoadingItems && position == getSize())
				return resources.length - 1;

			return ZSListView.this.getItemViewType(position);
		}

		/**
		 * Shown only when loading has finished, no request is pending, the option is on, the
		 * message is non-empty and the data holds exactly initialRowsCont items.
		 */
		public boolean showNoResultCell(){
			return endLoadingItems
					&& !loadingRemoteItems
					&& showNoResultsCell
					&& getTextNoResults() != null
					&& !getTextNoResults().equals("")
					&& getSize() == initialRowsCont;
		}
	}
	/**
	 * Holds an integer type, 0 unless one is given.
	 */
	public static class EmptyView {
		private int type = 0;

		public EmptyView() {}

		public EmptyView(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
}
