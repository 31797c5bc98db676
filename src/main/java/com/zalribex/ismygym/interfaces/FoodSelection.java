package com.zalribex.ismygym.interfaces;

import com.zalribex.ismygym.adapter.FoodListAdapter;

/**
 * Told by FoodListAdapter when foods are picked, dropped or their quantities change, when the
 * search text changes and when a row's button is tapped.
 */
public interface FoodSelection {

    void onFoodQuantityChanged();

    void onFoodSelected(FoodListAdapter.FoodWrapper foodwr);

    void onFoodRemoved(FoodListAdapter.FoodWrapper foodwr);

    void onRowBtnClicked(FoodListAdapter.FoodWrapperType foodwrtype);

    /**
     * firstResultPosition is the adapter position of the first result.
     */
    void searchTextChanged(String text, int firstResultPosition);
}
