package ui.citysearch;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.prolificinteractive.materialcalendarview.AppLocale;

import app.base.BaseActivity;
import app.base.BaseFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.horoscope.ui.HoroscopeNavigator;

import settings.SettingsNavigator;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.objects.GlobalFunctions;

import app.moon.AppUtils;
import app.prefs.AppSettings;
import places.AutocompleteSessionManager;

public class CitySearchFragment extends BaseFragment {

    private AutocompleteSessionManager tokenSession;
    private Handler handler;
    private String lastQuery;
    private PlacesClient placesClient;

    protected GlobalFunctions globalFunctions;
    protected AppCompatEditText searchInput;
    protected TextView startHint;
    protected TextView notFoundView;
    protected ListView resultsList;

    private Runnable pendingSearch;

    private CityAdapter adapter;

    /**
     * The navigator that opened this screen, set by newInstance. It must be non-null before
     * bindData runs, because showCityPrompt calls host.getClass().
     */
    Object host;

    private void onPlaceFetched(String placeName, FetchPlaceResponse response) {
        // All three null checks must pass before the coordinates can be read. Any other response
        // shows the failure message instead.
        if (response != null && response.getPlace() != null && response.getPlace().getLatLng() != null) {

            // Закрываем Session Token после успешного выбора места
            tokenSession.endSession();

            Place place = response.getPlace();
            double latitude = place.getLatLng().latitude;
            double longitude = place.getLatLng().longitude;
            Integer utcOffsetMinutes = place.getUtcOffsetMinutes();

            Log.e("PlacesAPI", "Birthday place: " + placeName);
            Log.e("PlacesAPI", "Coordinates: " + latitude + ", " + longitude);
            Log.e("PlacesAPI", "UTC offset minutes: " + utcOffsetMinutes);

            // City and coordinates are saved even when the offset is missing, but the screen only
            // navigates back when the offset is present.
            saveCity(placeName, latitude, longitude);

            if (utcOffsetMinutes != null) {
                // Minutes are converted to seconds before formatting, so 330 becomes 19800.
                String timeZoneName = AppUtils.formatOffset(utcOffsetMinutes * 60);
                Log.e("PlacesAPI", "Calculated offset string: " + timeZoneName);

                // The id is the formatted offset prefixed with "GMT".
                String timeZoneId = "GMT" + timeZoneName;
                saveTimeZone(timeZoneName, timeZoneId);
                Log.e("PlacesAPI", "TimeZone ID: " + timeZoneId);

                notifyCitySelected();
            } else {
                // There is no navigation here; the user stays on the search screen with the
                // session already ended.
                Log.e("PlacesAPI", "ERROR: UTC offset is null for birthday place: " + placeName);
            }
        } else {
            if (getActivity() != null) {
                AppUtils.showMessage(getActivity(),
                        String.format("%s%s %s",
                                getString(R.string.text_failed_cord_1),
                                placeName,
                                getString(R.string.text_failed_cord_2)));
            }

            // Закрываем Session Token и при неудачном запросе
            tokenSession.endSession();
        }
    }

    /**
     * This screen searches the birth place; SelectCityFragment stores the current place instead.
     */
    protected void saveCity(String placeName, double latitude, double longitude) {
        AppSettings.setBirthCity(placeName);
        AppSettings.setBirthLatitude(latitude);
        AppSettings.setBirthLongitude(longitude);
    }

    protected void saveTimeZone(String timeZoneName, String timeZoneId) {
        AppSettings.setBirthTimeZoneName(timeZoneName);
        AppSettings.setBirthTimeZoneId(timeZoneId);
    }

    private void onPlaceError(Exception e) {
        // Закрываем Session Token в режиме обработки ошибки при получении деталей места
        tokenSession.endSession();

        if (getActivity() != null) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_occurred_try_again));
        }
    }

    /**
     * Several requests can be in flight and finish out of order, so only the response matching the
     * latest typed text may update the list.
     */
    private void onPredictionsFetched(String query,
                                      FindAutocompletePredictionsResponse response) {
        // Игнорируем ответ, если это не актуальный запрос
        if (!query.equals(lastQuery)) return;

        List<AutocompletePrediction> predictions = response.getAutocompletePredictions();

        if (predictions == null || predictions.isEmpty()) {
            adapter.clear();
            startHint.setVisibility(View.GONE);
            if(notFoundView != null) {
                notFoundView.setVisibility(View.VISIBLE);
            }
        } else {
            startHint.setVisibility(View.GONE);
            if(notFoundView != null) {
                notFoundView.setVisibility(View.GONE);
            }
            adapter.replaceItems(predictions);
        }
    }

    private void onPredictionsError(String query, Exception e) {
        // Игнорируем ошибку, если это не актуальный запрос
        if (!query.equals(lastQuery)) return;

        adapter.clear();
        startHint.setVisibility(View.GONE);
        if(notFoundView != null) {
            notFoundView.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_occurred_try_again));
        }
    }

    /**
     * Done hides the keyboard and consumes the action; any other action returns false so default
     * handling applies.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        AutocompletePrediction prediction = (AutocompletePrediction) adapter.getItem(position);
        selectPrediction(prediction);
    }

    /**
     * Stores the navigator in the new fragment. notifyCitySelected and showCityPrompt read it
     * later.
     */
    public static CitySearchFragment newInstance(Object navigator) {
        CitySearchFragment fragment = new CitySearchFragment();
        fragment.host = navigator;
        return fragment;
    }

    /**
     * Reuses the token from the prediction requests so the fetch belongs to the same autocomplete
     * session. Every exit path except the API-key check ends that session.
     */
    public void selectPrediction(AutocompletePrediction prediction) {
        // Берем session token, который уже был создан при первом нажатии клавиши
        AutocompleteSessionToken currentSessionToken = tokenSession.getSessionToken();

        String placeName = prediction.getFullText(null).toString();
        String placeId = prediction.getPlaceId();

        // Если имя места отсутствует, используем пустую строку
        if (placeName == null) {
            placeName = "";
        }

        if (TextUtils.isEmpty(placeId)) {
            // Если поле placeId пустое или null, закрываем Session Token и выводим ошибку
            tokenSession.endSession();

            AppUtils.showMessage(getActivity(),
                    String.format("%s%s %s",
                            getString(R.string.text_failed_cord_1),
                            placeName,
                            getString(R.string.text_failed_cord_2)));
            return;
        }

        String apiKey = "YOUR_PLACES_API_KEY";
        // Returns without ending the session, so the token remains usable for a later attempt.
        if (TextUtils.isEmpty(apiKey)) {
            if (getActivity() != null) {
                AppUtils.showMessage(getActivity(), getString(R.string.error_api_key_not_received));
            }
            // Не закрываем Session Token здесь
            return;
        }
        // Places is initialized once with the application context; the client is created lazily
        // and kept for later requests.
        if (!Places.isInitialized()) {
            Places.initialize(requireContext().getApplicationContext(), apiKey);
        }
        if (placesClient == null) {
            placesClient = Places.createClient(requireContext());
        }

        // Для получения времени через "getUtcOffsetMinutes" PlacesClient поле UTC_OFFSET
        FetchPlaceRequest fetchPlaceRequest = FetchPlaceRequest.builder(
                placeId,
                Arrays.asList(
                        Place.Field.ID,
                        Place.Field.NAME,
                        Place.Field.LAT_LNG,
                        Place.Field.ADDRESS,
                        Place.Field.UTC_OFFSET
                )
        )
                // Используем тот же Session Token, что и для предсказаний
                .setSessionToken(currentSessionToken)
                .build();

        // The lambda needs an effectively final copy because placeName may be reassigned above.
        final String finalPlaceName = placeName;
        placesClient.fetchPlace(fetchPlaceRequest)
                .addOnSuccessListener(
                        response -> onPlaceFetched(finalPlaceName, (FetchPlaceResponse) response)
                )
                .addOnFailureListener(
                        exception -> onPlaceError((Exception) exception)
                );
    }

    /**
     * Runs 400 ms after the last keystroke. It drops the query if the text has changed since it
     * was posted.
     */
    public void requestPredictions(String query) {
        // Берем session token, который уже был создан при первом нажатии клавиши
        AutocompleteSessionToken currentSessionToken = tokenSession.getSessionToken();

        // Игнорируем неактуальные запросы
        if (!query.equals(lastQuery)) return;

        String apiKey = "YOUR_PLACES_API_KEY";
        if (TextUtils.isEmpty(apiKey)) {
            if (getActivity() != null) {
                AppUtils.showMessage(getActivity(), getString(R.string.error_api_key_not_received));
            }
            // Не закрываем Session Token здесь
            return;
        }

        if (!Places.isInitialized()) {
            Places.initialize(requireContext().getApplicationContext(), apiKey);
        }

        // Инициализация PlacesClient
        if (placesClient == null) {
            placesClient = Places.createClient(requireContext());
        }

        // Запрос на предсказания мест
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(currentSessionToken)
                .setQuery(query)
                .setTypeFilter(TypeFilter.CITIES) // Фильтр по городам
                .setCountries(Collections.singletonList(AppLocale.get().getCountry())) // Ограничиваем поиск текущей страной
                .build();

        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(
                        response -> onPredictionsFetched(query, (FindAutocompletePredictionsResponse) response)
                )
                .addOnFailureListener(
                        exception -> onPredictionsError(query, (Exception) exception)
                );
    }

    /**
     * Matches exact classes only, so a subclass of either navigator, or any other host, gets no
     * navigation.
     */
    void notifyCitySelected() {
        // Если пришли из настроек
        if (host.getClass() == SettingsNavigator.class) {
            SettingsNavigator navigator = (SettingsNavigator) host;
            navigator.navigateBack(getActivity());
        }

        // Если пришли из страницы гороскопа
        if (host.getClass() == HoroscopeNavigator.class) {
            HoroscopeNavigator navigator = (HoroscopeNavigator) host;
            navigator.goBack(getActivity());
        }
    }

    void showCityPrompt() {
        // Если пришли из настроек
        if (host.getClass() == SettingsNavigator.class) {
            SettingsNavigator navigator = (SettingsNavigator) host;
            navigator.setTitle(R.string.your_city);
        }

        // Если пришли из страницы гороскопа
        if (host.getClass() == HoroscopeNavigator.class) {
            HoroscopeNavigator navigator = (HoroscopeNavigator) host;
            navigator.setTitle(R.string.your_city);
        }
    }

    @Override
    protected void setupViews(View inflated) {
        // Views are looked up on every call, so a recreated view is bound again.
        if(inflated == null) return;

        searchInput = inflated.findViewById(R.id.editSearch);

        startHint = inflated.findViewById(R.id.textStart);

        notFoundView = inflated.findViewById(R.id.textCityNotFound);

        resultsList = inflated.findViewById(R.id.listSearch);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.select_city;
    }

    /**
     * The adapter, session manager and handler must exist before the listeners below are attached,
     * because those listeners use them.
     */
    @Override
    protected void bindData() {

        // Задаем типографику из NavamsaApplication
        searchInput.setTypeface(NavamsaApplication.from(getActivity()).getFontBook());

        // Создаем и задаем адаптер для вывода результатов поиска по городам
        adapter = new CityAdapter();
        resultsList.setAdapter(adapter);

        // Создаем менеджер сессии автозаполнения
        tokenSession = new AutocompleteSessionManager();

        // Инициализируем хендлер
        handler = new Handler(Looper.getMainLooper());

        // Обработка действия клавиатуры в поле поиска города
        searchInput.setOnEditorActionListener(this::onEditorAction);

        // Поиск города по названию
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Убираем отложенный запрос при каждом новом нажатии
                if (pendingSearch != null) {
                    handler.removeCallbacks(pendingSearch);
                }

                if (s.toString().length() > 0) {
                    // При первом нажатии на клавишу (если сессия еще не создана) создаем новую
                    // Session Token должен оставаться открытым до выбора места (selectPrediction) или закрытия экрана
                    if (!tokenSession.isSessionActive()) {
                        tokenSession.startSession();
                    }

                    // Сохраняем текущую строку поиска
                    String query = s.toString();
                    // lastQuery is set before posting, so responses for any earlier text are
                    // ignored once they arrive.
                    lastQuery = query;

                    // Создаём "вызов" запроса
                    pendingSearch = () -> search(query);

                    // Выполнять запрос через 400 мс
                    handler.postDelayed(pendingSearch, 400);
                } else {
                    // Если строка ввода пустая, закрываем активную сессию и сбрасываем UI
                    tokenSession.endSession();

                    // Emptying the field resets the list and hint; the next non-empty text starts
                    // a new session.
                    adapter.clear();
                    startHint.setVisibility(View.VISIBLE);
                    if(notFoundView != null) {
                        notFoundView.setVisibility(View.GONE);
                    }
                }
            }

            // Выполняем запрос и получаем список городов
            private void search(String query) {
                requestPredictions(query);
            }
        });

        // Обработка нажатия на найденный город
        resultsList.setOnItemClickListener((parent, view, position, id) -> {
            onSuggestionClicked(parent, view, position, id);
        });

        // Запрос на то в каком городе родились
        showCityPrompt();
        // Показываем клавиатуру
        showKeyboard(searchInput);
    }

    /**
     * Cancels the posted search so requestPredictions does not run after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        // Убираем отложенный запрос
        if (handler != null) {
            if (pendingSearch != null) {
                handler.removeCallbacks(pendingSearch);
            }
        }
        // Если сессия все еще открыта (т.е. выбор места не был сделан), закрываем ее здесь
        if (tokenSession != null && tokenSession.isSessionActive()) {
            tokenSession.endSession();
        }

        super.onDestroy();
    }

    @Override
    protected void inject() {
        ((BaseActivity) getActivity()).getActivityComponent().inject(this);
    }
}
