/*
 * Builds the nutrition screen as a single list: a rings row with the user's macros, one row per
 * meal fetched from the server, then a "list all foods" row and a "manual macros" row. onCreate
 * starts two requests at once, one for the macro totals into userMacros and one for the meals into
 * mData, and each reloads the list when it returns. A "macrosUpdated" notification re-requests
 * only the macros. Tapping a row opens ManualMacrosActivity or FoodListActivity, passing the
 * macros or a meal through the extras.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.ismygym.R;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.MacroDto;
import com.zalribex.ismygym.dto.MealDto;
import com.zalribex.ismygym.dto.UserMacrosDto;
import com.zalribex.ismygym.partials.RowInfoNutrition;
import com.zalribex.ismygym.partials.RowMeal;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.zs.custom.ZSListView;
import com.zalribex.zs.dto.ZSRemoteDto;
import com.zalribex.zs.utils.notifications.ZSNotification;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class MealsListActivity extends MenuNotificationsParentActivity {

    // Attributes
    private List<MealWrapperDto> mData;
    private ZSListView mListView;

    /**
     * Starts as an empty DTO so rows bound or tapped before the macros response still have an
     * object; replaced only by a non-empty response.
     */
    private UserMacrosDto userMacros = new UserMacrosDto();

    @Override
    protected String getActionBarTitle() {
        return AppUtils.getString("nutricion");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observers
        ZSNotificationCenter.getInstance().addObserver("macrosUpdated", this);

        // Layout
        setContentView(R.layout.activity_dishes_list);

        // List view
        setupListView();

        // Macros request
        requestMacros();

        // Fetch remote data
        requestDishes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ZSNotificationCenter.getInstance().removeObserver("macrosUpdated", this);
    }

    @Override
    public void update(Observable _observable, Object _data) {
        super.update(_observable, _data);

        ZSNotification notification = (ZSNotification) _data;

        // Handle different notifications
        if("macrosUpdated".equals(notification.getNotification())) {
            // Meals are not refetched here, only the totals that feed the rings and the budgets
            // passed on.
            requestMacros();
        }
    }

    private void setupListView() {
        mData = new ArrayList<MealWrapperDto>();
        // The anonymous list subclass reads mData and userMacros from the activity, so a
        // reloadContenidos call after either changes is enough to redraw.
        mListView = new ZSListView(this) {

            @Override
            public void loadNextPageList(Object _item, int _page) {

            }

            @Override
            public void onRefresh(ZSListView _listView) {

            }

            @Override
            public void bindDataList(AQuery _aq, Object _item, int _position, View _view, ViewGroup _parent) {
                MealWrapperDto mealWrapper = (MealWrapperDto) _item;

                // The view's class is checked first; the two text-button rows share one layout and
                // are told apart by their wrapper type.
                if (_view instanceof RowInfoNutrition) {
                    ((RowInfoNutrition) _view).set(AppUtils.getString("mis_macros"),
                            MainApplication.getInstance().getUsuarioAutenticado().getNutritionalGoal(), userMacros);
                }
                else if (_view instanceof RowMeal) {
                    ((RowMeal) _view).set(mealWrapper.getMeal());
                }
                else if (mealWrapper.getType() == MealWrapperType.LIST_ALL) {
                    _aq.id(R.id.textName).text(AppUtils.getString("listar_alimentos"));
                }
                else if (mealWrapper.getType() == MealWrapperType.MANUAL_VALUES) {
                    _aq.id(R.id.textName).text(AppUtils.getString("introducir_macros_manuales"));
                }
            }

            @Override
            public void onSelectedItem(Object _item, View _view, int _position, long _id) {
                MealWrapperDto mealWrapper = (MealWrapperDto) _item;

                // The RINGS row has no branch, so tapping it does nothing.
                if (mealWrapper.getType() == MealWrapperType.MANUAL_VALUES) {
                    Bundle extras = new Bundle();
                    // Hands over the current macros so the manual entry screen can compute the
                    // remaining budget.
                    putRemoteDtoToExtras(extras, "extraMacrosDto", userMacros);
                    openIntent(ManualMacrosActivity.class, extras);
                }
                else if (mealWrapper.getType() == MealWrapperType.MEAL) {
                    Bundle extras = new Bundle();
                    putRemoteDtoToExtras(extras, "extraDishString", mealWrapper.getMeal());
                    openIntent(FoodListActivity.class, extras);
                }
                else if (mealWrapper.getType() == MealWrapperType.LIST_ALL) {
                    // Builds a stand-alone meal whose macros are the remaining budget, e.g.
                    // proteins goal 150 minus eaten 90 gives 60; negative results are passed as
                    // they are.
                    MacroDto macroDto = new MacroDto();
                    macroDto.setProteins(userMacros.getCountProteins() - userMacros.getCurrentProteins());
                    macroDto.setFat(userMacros.getCountFat() - userMacros.getCurrentFat());
                    macroDto.setHydrates(userMacros.getCountHydrates() - userMacros.getCurrentHydrates());

                    MealDto mealDto = new MealDto();
                    mealDto.setMacro(macroDto);

                    Bundle extras = new Bundle();
                    putRemoteDtoToExtras(extras, "extraDishString", mealDto);
                    openIntent(FoodListActivity.class, extras);
                }
            }

            @Override
            public RelativeLayout getRelativeLayoutWrapper() {
                return (RelativeLayout) MealsListActivity.this.findViewById(R.id.wrapperList);
            }

            @Override
            public int[] getListViewItemLayoutIds() {
                // View type 0, 1 and 2 from getItemViewType follow this order: rings, text button,
                // meal.
                return new int[]{R.layout._row_info_nutrition, R.layout._row_text_btn, R.layout._row_meal};
            }

            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public int getItemViewType(int _position) {
                MealWrapperDto mealWrapper = mData.get(_position);
                if (mealWrapper.getType() == MealWrapperType.RINGS) {
                    return 0;
                }
                else if (mealWrapper.getType() == MealWrapperType.MANUAL_VALUES || mealWrapper.getType() == MealWrapperType.LIST_ALL) {
                    return 1;
                }
                else {
                    return 2;
                }
            }

            @Override
            public List<Object> getData() {
                // Raw cast to satisfy the List<Object> return type; the items stay MealWrapperDto.
                return (List) mData;
            }
        };
    }

    private void requestMacros() {
        // Fetch remote data
        // Runs at the same time as requestDishes. Whichever finishes first reloads the list,
        // possibly while mData is still empty.
        new UserMacrosDto().get("socio/macros", UserMacrosDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {

            @Override
            public void remoteDtoServerFinish(List<Object> _listFetched, int _statusCode, String _message, String _total, JSONObject _jsonFetched) {
                // An empty or missing list keeps the previous userMacros, so the rings show the
                // last known totals.
                if (_listFetched != null && _listFetched.size() > 0) {
                    userMacros = (UserMacrosDto) _listFetched.get(0);
                }

                // Load content
                mListView.reloadContenidos();
            }

            // Errors are ignored: no loading indicator was shown for this request and the rings
            // keep their current data.
            @Override
            public void remoteDtoServerError(String _status, int _errorCode, String _description) {
            }
        });
    }

    private void requestDishes() {
        // Loading
        showLoading();

        // Fetch remote data
        new MealDto().get("socio/nutricion", MealDto.class, new ZSRemoteDto.RemoteDtoResponseListener() {

            @Override
            public void remoteDtoServerFinish(List<Object> _listFetched, int _statusCode, String _message, String _total, JSONObject _jsonFetched) {
                // Hide progress
                hideLoading();

                // Fill data list
                mData.clear();
                mData.add(new MealWrapperDto(MealWrapperType.RINGS));

                if (_listFetched != null) {
                    for (Object mealDto : _listFetched) {
                        mData.add(new MealWrapperDto((MealDto) mealDto));
                    }
                }

                // Add list all and manual values buttons
                mData.add(new MealWrapperDto(MealWrapperType.LIST_ALL));
                mData.add(new MealWrapperDto(MealWrapperType.MANUAL_VALUES));

                // Load content
                mListView.reloadContenidos();
            }

            @Override
            public void remoteDtoServerError(String _status, int _errorCode, String _description) {
                hideLoading();
                // A failed meals request leaves the list empty and reports the server's
                // description through this dialog.
                showFinishingErrorDialog(_description);
            }
        });
    }

    //////////////
    // INTERNAL //
    //////////////

    class MealWrapperDto {

        private MealWrapperType type;
        private MealDto meal;

        /**
         * Meal rows carry their MealDto; every other type uses the other constructor, so getMeal
         * is null for them.
         */
        MealWrapperDto(MealDto _meal) {
            type = MealWrapperType.MEAL;
            meal = _meal;
        }

        MealWrapperDto(MealWrapperType _type) {
            type = _type;
            meal = null;
        }

        public MealWrapperType getType() {
            return type;
        }

        public MealDto getMeal() {
            return meal;
        }
    }

    /**
     * RINGS maps to view type 0, MANUAL_VALUES and LIST_ALL to 1, MEAL to 2.
     */
    enum MealWrapperType {
        RINGS,
        MEAL,
        MANUAL_VALUES,
        LIST_ALL
    }
}
