/*
 * Shows a food list in a RecyclerView as one flat list of rows. The list has three parts: the
 * foods the user has picked, then a search row, then the unpicked foods that match the search
 * text, grouped under category headers. processData rebuilds that flat list from the full food
 * list, the map of picked foods and the search text. It runs after every change: new data, picking
 * or unpicking a row, and each edit of the search box. Picked rows keep their wrapper in the map,
 * so a typed quantity survives rebuilds. The FoodSelection listener hears about picks, removals,
 * quantity edits, search changes and the search row's button.
 */
package com.zalribex.ismygym.adapter;

import static com.zalribex.ismygym.adapter.FoodListAdapter.FoodWrapperType.FOOD;
import static com.zalribex.ismygym.adapter.FoodListAdapter.FoodWrapperType.SEEK_BAR;
import static com.zalribex.ismygym.adapter.FoodListAdapter.FoodWrapperType.SEPARATOR;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zalribex.ismygym.GlideApp;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.FoodDto;
import com.zalribex.ismygym.interfaces.FoodSelection;
import com.zalribex.ismygym.partials.RowFood;
import com.zalribex.ismygym.utils.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private FoodSelection macroChangeListener;
    private LayoutInflater mInflater;
    private List<FoodDto> mData;
    /**
     * Picked foods keyed by food id; the same wrapper object is reused on every rebuild, which
     * keeps its selected flag and quantity.
     */
    private Map<Integer, FoodWrapper> mDataSelected;
    /**
     * The rows actually displayed; RecyclerView positions index into this list, not into mData.
     */
    private List<FoodWrapper> listItems;
    /**
     * Position of the first food row below the search row, recomputed by processData and reported
     * on each search. The starting 2 matches the layout with nothing picked: search row at 0,
     * header at 1, first food at 2.
     */
    private int firstResultPosition = 2;
    private String mSeekText = "";
    /**
     * Id source for the search row and headers; reset to -1 on each rebuild and decremented before
     * each header, so these rows get -1, -2, -3 and never share an id with one another.
     */
    private int mNextSeparatorId = -1;


    public FoodListAdapter(Context context, FoodSelection macroChangeListener) {
        mContext = context;
        this.macroChangeListener = macroChangeListener;
        // Stable ids come from getItemId: the food id for food rows and the negative counter
        // values for the other rows.
        setHasStableIds(true);
        mData = new ArrayList<>();
        mDataSelected = new HashMap<>();
        listItems = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With the empty starting list, this leaves only the search row.
        processData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View types are the FoodWrapperType codes returned by getItemViewType.
        if (viewType == FoodWrapperType.FOOD.getCode()) {
            view = mInflater.inflate(R.layout._row_food, parent, false);
            return new FoodViewHolder(mContext, (RowFood) view);
        } else if (viewType == FoodWrapperType.SEEK_BAR.getCode()) {
            view = mInflater.inflate(R.layout._row_food_seek_bar, parent, false);
            // The search row's button press is forwarded as onRowBtnClicked(SEEK_BAR), and skipped
            // when no listener was given.
            return new FoodSeekBarViewHolder(mContext, view, new FoodSeekBarViewHolderListener() {
                @Override
                public void FoodSeekBarViewHolderClicked() {
                    if (macroChangeListener != null) {
                        macroChangeListener.onRowBtnClicked(SEEK_BAR);
                    }
                }
            });
        } else {
            // Any other code, which here means SEPARATOR, gets a category header row.
            view = mInflater.inflate(R.layout._row_food_separator, parent, false);
            return new FoodSeparatorViewHolder(mContext, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FoodWrapper item = listItems.get(position);

        // The casts hold because onCreateViewHolder chose the holder class from the same type
        // code.
        switch (item.getType()) {
            case FOOD:
                ((FoodViewHolder) viewHolder).bind(item);
                break;
            case SEPARATOR:
                ((FoodSeparatorViewHolder) viewHolder).bind(item);
                break;
            case SEEK_BAR:

                FoodSeekBarViewHolder foodSeekBarViewHolder = (FoodSeekBarViewHolder) viewHolder;
                foodSeekBarViewHolder.setText(AppUtils.getString("sugerir_alimento"));
                foodSeekBarViewHolder.bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position).getType().getCode();
    }

    @Override
    public long getItemId(int position) {
        return listItems.get(position).getId();
    }

    public List<FoodDto> getData() {
        return mData;
    }

    /**
     * The picked map is kept across new data. A picked food whose id is missing from the new list
     * is no longer displayed, but it still appears in getSelectedItems.
     */
    public void setData(List<FoodDto> data) {
        mData = data;
        processData();
    }

    /**
     * Returns the map's live values view, so it reflects later picks and removals.
     */
    public Collection<FoodWrapper> getSelectedItems() {
        return mDataSelected.values();
    }

    /**
     * Worked example: with 2 picked foods, the picked rows sit at 0 and 1, the search row at 2,
     * the first header at 3 and the first matching food at 4. firstResultPosition becomes 3 + 1 =
     * 4.
     */
    private void processData() {
        listItems.clear();
        // Reset before the search row is built, so the search row takes id -1 and the headers
        // continue from -2.
        mNextSeparatorId = -1;

        if (mData != null) {
            List<FoodWrapper> selectedItems = new ArrayList<>();
            List<FoodWrapper> unselectedItems = new ArrayList<>();

            for (FoodDto item : mData) {
                // Picked foods bypass the search filter, so they stay visible whatever is typed.
                if (mDataSelected.keySet().contains(item.getId())) {
                    selectedItems.add(mDataSelected.get(item.getId()));
                } else {

                    if (TextUtils.isEmpty(mSeekText)) {
                        unselectedItems.add(new FoodWrapper(FOOD, item, false));
                    } else {
                        // Case-insensitive substring match on name or category; for example,
                        // "chick" keeps a food named "Chicken breast".
                        if (item.getName().toLowerCase().contains(mSeekText.toLowerCase()) || item.getCategory().toLowerCase().contains(mSeekText.toLowerCase())) {
                            unselectedItems.add(new FoodWrapper(FOOD, item, false));
                        }
                    }

                }
            }

            listItems.addAll(selectedItems);
            listItems.add(new FoodWrapper(SEEK_BAR, mSeekText));
            // This is the index of the first food row only when some unpicked food matched,
            // because that part starts with a header; with no match it points past the end.
            firstResultPosition = listItems.size() + 1;
            listItems.addAll(withSectionHeaders(unselectedItems));
        }

        notifyDataSetChanged();
    }

    /**
     * Adds a header whenever a food's trimmed category differs, ignoring case, from the previous
     * food's, so only consecutive foods share a header. For example, Fruit, fruit, Meat gives
     * headers FRUIT and MEAT, while Fruit, Meat, Fruit gives three headers.
     */
    private List<FoodWrapper> withSectionHeaders(List<FoodWrapper> foodItems) {
        List<FoodWrapper> foodsWithHeader = new ArrayList<>();
        String lastCategory = null;

        for (int i = 0; i < foodItems.size(); i++) {
            FoodWrapper item = foodItems.get(i);

            if (item.getType() == FOOD) {
                String category = item.getFood().getCategory().trim();

                if (!category.equalsIgnoreCase(lastCategory)) {
                    // Decremented before the wrapper is built, because the SEPARATOR constructor
                    // reads the counter as its id.
                    mNextSeparatorId--;
                    foodsWithHeader.add(new FoodWrapper(SEPARATOR, category.toUpperCase()));
                    lastCategory = category;
                }

                foodsWithHeader.add(foodItems.get(i));
            }
        }
        return foodsWithHeader;
    }

    /**
     * Unpicks a food, tells the listener (which must be non-null here) and rebuilds. The rebuild
     * makes a fresh wrapper for this food, so its typed quantity is not carried over if it is
     * picked again.
     */
    private void foodRemoved(FoodWrapper foodWrapper) {
        foodWrapper.setSelected(false);
        if (mDataSelected.keySet().contains(foodWrapper.getFood().getId())) {
            mDataSelected.remove(foodWrapper.getFood().getId());
        }
        macroChangeListener.onFoodRemoved(foodWrapper);
        processData();
    }

    /**
     * The wrapper shown in the unpicked part itself goes into the map, so it moves to the top part
     * on the rebuild and keeps its quantity from then on.
     */
    private void foodSelected(FoodWrapper foodWrapper) {
        foodWrapper.setSelected(true);
        if (!mDataSelected.keySet().contains(foodWrapper.getFood().getId())) {
            mDataSelected.put(foodWrapper.getFood().getId(), foodWrapper);
        }
        macroChangeListener.onFoodSelected(foodWrapper);
        processData();
    }

    /**
     * The rebuild recreates the search row's wrapper with this text.
     */
    private void onSeek(String text) {
        mSeekText = text;
        processData();
    }

    /**
     * Its listeners read the wrapper field set by the latest bind, so one set of listener objects
     * serves whatever row the holder is showing.
     */
    class FoodViewHolder extends BaseViewHolder<FoodWrapper> {

        private final View.OnClickListener foodSelectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap moves the food between the picked and unpicked parts of the list.
                if (wrapper.getType() == FOOD) {
                    if (wrapper.isSelected()) {
                        foodRemoved(wrapper);
                    } else {
                        foodSelected(wrapper);
                    }
                }
            }
        };
        private final View.OnClickListener layoutEditClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wrapper != null && wrapper.isSelected()) {
                    editText.requestFocus();
                }
            }
        };
        private NumberFormat formatter;
        private final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String newQuantityString = s.toString();
                    // An empty field counts as 0. Text that Float.valueOf rejects leaves the
                    // stored value unchanged and is only logged, but the listener is notified
                    // either way.
                    float newQuantity = TextUtils.isEmpty(newQuantityString) ? 0 : Float.valueOf(newQuantityString);
                    wrapper.setValue(newQuantity);
                } catch (Exception e) {
                    Log.d(MainApplication.getInstance().getTagDebug(), e.getMessage());
                }
                macroChangeListener.onFoodQuantityChanged();
            }
        };
        private EditText editText;

        public FoodViewHolder(Context context, RowFood view) {
            super(context, view);
            // Uses the default locale with exactly one decimal; for example, 5 becomes 5.0 and
            // 12.34 becomes 12.3 where the locale uses a dot.
            formatter = NumberFormat.getInstance();
            formatter.setMinimumFractionDigits(1);
            formatter.setMaximumFractionDigits(1);
            this.editText = aq.id(R.id.editQuantity).getEditText();
        }

        public void bind(FoodWrapper wrapper) {
            this.wrapper = wrapper;
            if (wrapper.getType() == FOOD) {
                FoodDto food = wrapper.getFood();
                if (!TextUtils.isEmpty(food.getImage())) {
                    GlideApp.with(context).load(food.getImage()).into(aq.id(R.id.imageFood).getImageView());
                }

                aq.id(R.id.textName).text(food.getName());
                aq.id(R.id.textProteins).text(format("proteinas_por_cantidad", food.getProteins(), food));
                aq.id(R.id.textFat).text(format("grasas_por_cantidad", food.getFat(), food));
                aq.id(R.id.textHydrates).text(format("hidratos_por_cantidad", food.getHydrates(), food));

                if (wrapper.isSelected()) {
                    aq.id(R.id.layoutEdit).visible().clicked(layoutEditClicked);
                    aq.id(R.id.imageArrow).gone();
                    // The watcher is detached while the stored value is written back; otherwise
                    // setText would run afterTextChanged and notify the listener on every bind.
                    editText.removeTextChangedListener(textWatcher);
                    // Zero or less shows an empty field; a positive value goes through
                    // String.valueOf, so 150 shows as 150.0.
                    String value = !(wrapper.getValue() > 0) ? "" : String.valueOf(wrapper.getValue());
                    editText.setText(value);
                    editText.addTextChangedListener(textWatcher);
                    aq.id(R.id.textUnits).text(wrapper.getFood().getUnit());
                } else {
                    // Clearing the click handler matters because a recycled holder may have shown
                    // a picked row before.
                    aq.id(R.id.layoutEdit).gone().clicked(null);
                    aq.id(R.id.imageArrow).visible();
                }
            }

            itemView.setOnClickListener(foodSelectedListener);
        }

        private String format(String localizedString, float macro, FoodDto food) {
            String formattedMacro = formatter.format(macro);
            // The localized pattern receives three arguments: the formatted macro, the food's
            // divider and its unit.
            return String.format(AppUtils.getString(localizedString), formattedMacro, String.valueOf(food.getDivider()), food.getUnit());
        }
    }

    class FoodSeparatorViewHolder extends BaseViewHolder<FoodWrapper> {

        public FoodSeparatorViewHolder(Context context, View view) {
            super(context, view);
        }

        public void bind(FoodWrapper wrapper) {
            aq.id(R.id.textTitle).text(wrapper.getTitle());
        }
    }

    public static interface FoodSeekBarViewHolderListener {

        void FoodSeekBarViewHolderClicked();
    }

    class FoodSeekBarViewHolder extends BaseViewHolder<FoodWrapper> {

        private final TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Order matters here: onSeek rebuilds the list first, so the firstResultPosition
            // passed to the listener is the one computed for the new filter.
            @Override
            public void afterTextChanged(Editable s) {
                if (wrapper != null) {
                    wrapper.seekText = s.toString();
                }

                onSeek(s.toString());
                if (macroChangeListener != null) {
                    macroChangeListener.searchTextChanged(s.toString(), firstResultPosition);
                }
            }
        };
        private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };

        private EditText editSeek;
        private FoodSeekBarViewHolderListener listener;

        public FoodSeekBarViewHolder(Context context, View v, FoodSeekBarViewHolderListener listener) {

            super(context, v);
            this.listener = listener;
            editSeek = aq.id(R.id.editSeek).getEditText();

            AppUtils.addFontTextWatcher(context, editSeek);

            // The suggestion button calls the listener given at construction, which the adapter
            // routes to onRowBtnClicked.
            LinearLayout layoutSugerirAlimento = v.findViewById(R.id.wrapperBtnSugerirAlimento);
            layoutSugerirAlimento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.FoodSeekBarViewHolderClicked();
                }
            });
        }

        public void bind(FoodWrapper wrapper) {
            this.wrapper = wrapper;

            if (wrapper.getType() == SEEK_BAR) {

                aq.id(R.id.textTitle).text(wrapper.getTitle());
                // Each keystroke rebuilds and rebinds this row. Detaching the watcher while
                // restoring the text avoids looping back into onSeek, and moving the selection to
                // the end keeps the cursor after the typed text.
                editSeek.removeTextChangedListener(textWatcher);
                editSeek.setText(wrapper.getSeekText());
                editSeek.setSelection(editSeek.getText().toString().length());
                editSeek.addTextChangedListener(textWatcher);

                editSeek.setOnFocusChangeListener(onFocusChangeListener);
                editSeek.setHint(wrapper.getSeekHint());

                // Focus returns to the search field when it holds text, since typing triggers a
                // rebind of this row.
                if (!TextUtils.isEmpty(wrapper.getSeekText())) {
                    editSeek.requestFocus();
                }
            }
        }

        public void setText(String text) {
            aq.id(R.id.textName).text(text);
        }
    }

    public enum FoodWrapperType {

        /**
         * The codes double as RecyclerView view types, so they must stay distinct.
         */
        FOOD(0), SEEK_BAR(1), SEPARATOR(2);
        private int code;

        FoodWrapperType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * One display row: a food with its selected flag and quantity, the search row with its text,
     * title and hint, or a category header with its title. It is an inner class so the string
     * constructor can read the adapter's id counter.
     */
    public class FoodWrapper {
        /* available in all types */
        private FoodWrapperType type;
        /* only on type FOOD */
        private FoodDto food;
        private boolean selected;
        /* only on  type SEEK_BAR and SEPARATOR */
        private String seekText;
        /**
         * Quantity typed for a picked food; 0 until edited.
         */
        private float value;
        private String title;
        private String seekHint;
        private long id;

        /**
         * Food rows take their id from the food, so the food must not be null.
         */
        FoodWrapper(FoodWrapperType type, FoodDto food, boolean selected) {
            this.type = type;
            this.food = food;
            this.selected = selected;
            this.id = food.getId();
        }

        FoodWrapper(FoodWrapperType type) {
            this.type = type;
        }

        /**
         * Builds the search row or a header from a string, using the current counter as its id;
         * FOOD is rejected with an IllegalArgumentException.
         */
        FoodWrapper(FoodWrapperType type, String data) {

            switch (type) {

                case SEEK_BAR:

                    this.type = type;
                    this.seekText = data;
                    title = AppUtils.getString("alimentos_disponbles");
                    seekHint = AppUtils.getString("buscar");
                    id = mNextSeparatorId;

                    break;
                case SEPARATOR:

                    this.type = type;
                    this.title = data;
                    id = mNextSeparatorId;

                    break;
                default:
                    throw new IllegalArgumentException("Unexpected type");
            }
        }

        public FoodDto getFood() {
            return food;
        }

        public void setFood(FoodDto food) {
            this.food = food;
        }

        public FoodWrapperType getType() {
            return type;
        }

        public void setType(FoodWrapperType type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSeekText() {
            return seekText;
        }

        public void setSeekText(String seekText) {
            this.seekText = seekText;
        }

        public String getSeekHint() {
            return seekHint;
        }

        public void setSeekHint(String seekHint) {
            this.seekHint = seekHint;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public long getId() {
            return id;
        }
    }

    /**
     * Keeps the bound wrapper, an AQuery over the row view for id lookups, and the context.
     */
    public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        protected FoodWrapper wrapper;
        protected AQuery aq;
        protected Context context;

        public BaseViewHolder(Context context, View v) {
            super(v);
            this.context = context;
            aq = new AQuery(v);
        }

        public abstract void bind(T data);
    }
}
