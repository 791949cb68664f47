/*
 * Keeps each city's area list and question-type list in process memory, loading each through
 * QuestionProxy on first request. init must run first, since both loaders take the proxy from
 * appContext. A request for a cached city calls back at once on the caller's thread; otherwise the
 * load runs, and its success stores the data before calling back. A failed load calls back with
 * null and stores nothing, so the next request tries again.
 */
package com.zalneno.smw.utils;

import android.content.Context;

import com.zalneno.smw.model.CityArea;
import com.zalneno.smw.model.QuestionType;
import com.zalneno.smw.proxy.QuestionProxy;

import java.util.HashMap;
import java.util.List;

public final class CityDataCache {
    /**
     * Set only by init and read by both loaders.
     */
    static Context appContext;

    // 区域数据：cityCode → areaNames（应用进程内存缓存）
    static final HashMap<String, String[]> areaCache = new HashMap<>();
    // 区域数据：cityCode → CityArea列表（发布问题时按区域名查区域编码）
    static final HashMap<String, List<CityArea>> areaListCache = new HashMap<>();
    // 问题类型数据：cityCode → QuestionType列表
    static final HashMap<String, List<QuestionType>> questionTypeCache = new HashMap<>();

    public interface AreasCallback {
        void onLoaded(String[] areaNames);
    }

    public interface QuestionTypesCallback {
        void onLoaded(List<QuestionType> questionTypes);
    }

    /**
     * 保存加载数据所用的上下文
     */
    public static void init(Context context) {
        appContext = context;
    }

    /**
     * 获取城市区域数据。
     * 优先返回内存缓存；若无则调用 QuestionProxy.getCityAreas()，
     * 加载成功后自动写入内存。
     */
    public static void getAreas(String cityCode, AreasCallback callback) {
        String[] cached = areaCache.get(cityCode);
        // The callback receives the cached array itself, not a copy.
        if (cached != null) {
            if (callback != null) callback.onLoaded(cached);
            return;
        }

        loadAreas(cityCode, callback);
    }

    /**
     * 已加载的城市区域列表（含区域编码），未加载时为 null。
     */
    public static List<CityArea> getAreaList(String cityCode) {
        // Only loadAreas fills this map, in the same step as areaCache, so a city present in one
        // is present in the other.
        return areaListCache.get(cityCode);
    }

    /**
     * 获取城市问题类型数据。
     * 优先返回内存缓存；若无则调用 QuestionProxy.getQuestionTypes()，
     * 加载成功后自动写入内存。
     */
    public static void getQuestionTypes(String cityCode, QuestionTypesCallback callback) {
        List<QuestionType> cached = questionTypeCache.get(cityCode);
        if (cached != null) {
            if (callback != null) callback.onLoaded(cached);
            return;
        }

        loadQuestionTypes(cityCode, callback);
    }

    // 通过QuestionProxy加载问题类型，写入内存缓存后回调
    private static void loadQuestionTypes(final String cityCode, final QuestionTypesCallback callback) {
        QuestionProxy.getInstance(appContext)
                .getQuestionTypes(cityCode, new QuestionProxy.ListCallback<QuestionType>() {
                    @Override
                    public void onSuccess(List<QuestionType> data) {
                        synchronized (questionTypeCache) {
                            // The list is cached as delivered; a null list would store a null
                            // entry, which later reads treat as a miss.
                            questionTypeCache.put(cityCode, data);
                            if (callback != null) {
                                callback.onLoaded(data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (callback != null) {
                            // Nothing is cached on failure and the message is not passed on, so
                            // callbacks must accept null.
                            callback.onLoaded(null);
                        }
                    }
                });
    }

    // 通过QuestionProxy加载区域数据，写入内存缓存后回调
    private static void loadAreas(final String cityCode, final AreasCallback callback) {
        QuestionProxy.getInstance(appContext)
                .getCityAreas(cityCode, new QuestionProxy.ListCallback<CityArea>() {
                    @Override
                    public void onSuccess(List<CityArea> data) {
                        synchronized (areaCache) {
                            // Names keep list order, so names[i] belongs to data.get(i); e.g. a
                            // city with areas A, B, C gives {A, B, C}.
                            String[] names = new String[data.size()];
                            int i = 0;
                            for (CityArea area : data) {
                                names[i++] = area.getAreaname();
                            }
                            areaCache.put(cityCode, names);
                            areaListCache.put(cityCode, data);
                            if (callback != null) {
                                callback.onLoaded(names);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (callback != null) {
                            // As with question types, failure leaves the cache empty, so the next
                            // getAreas call loads again.
                            callback.onLoaded(null);
                        }
                    }
                });
    }
}
