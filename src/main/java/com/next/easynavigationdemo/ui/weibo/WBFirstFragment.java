/*
 * Builds a home-screen fragment that fills three areas from one backend: an auto-playing image
 * banner, a single-row horizontal grid of hot-sale products and a two-column grid of recommended
 * products. onCreateView finds the two grids and starts three independent POST requests through
 * HttpConnectionUtil. Each HttpHandler reply is parsed with fastjson into a RESTResult. On the
 * success code, the reply fills its own list and then configures the matching view. The grids'
 * adapters and click listeners read the shared fields relist and recommendlist, so each list is
 * filled before its grid is built. Taps open product pages in WebMallActivity through a bundled
 * asset URL, and other banner links open in WebActivity.
 */
package com.next.easynavigationdemo.ui.weibo;

import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.ixtatra.community.DensityUtils;
import com.ixtatra.community.R;
import com.ixtatra.community.WebActivity;
import com.ixtatra.community.WebMallActivity;
import com.http.HttpConnectionUtil;
import com.http.HttpHandler;
import com.http.api.Api;
import com.http.tools.JsonUtil;
import com.http.tools.RESTResult;
import com.next.easynavigationdemo.ui.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose fields carry the grid views and their backing lists from onCreateView into the
 * asynchronous request callbacks.
 */
public class WBFirstFragment extends Fragment  {

    /**
     * Single-row grid; initHorGridView widens it so every hot-sale item gets its own column side
     * by side.
     */
    GridView  homepage_hor_grid;
    /**
     * Two-column grid sized from the screen width in initRecommendGridView.
     */
    GridView  homepage_recommend_grid;
    /**
     * Each successful hot-sale response clears and refills it, and the grid's adapter and click
     * handler index into this same list.
     */
    private List<HomePageJrTjTwoBean> relist = new ArrayList<>();   //热销
    /**
     * Stays null until the first successful hot-sale reply, then is replaced by a new adapter on
     * each such reply.
     */
    private CommonAdapters<HomePageJrTjTwoBean> re_adapter = null;

    /**
     * Mirrors relist for the recommend request: it is cleared and refilled on each successful
     * reply, and the recommend adapter and click handler index into it.
     */
    private List<HomePageJrTjTwoBean> recommendlist = new ArrayList<>();   //推荐
    private CommonAdapters<HomePageJrTjTwoBean> recommend_adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's own root layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_a, null);

        homepage_hor_grid = view.findViewById(R.id.home_grid);
        homepage_recommend_grid = view.findViewById(R.id.recommend_grid);

        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The three requests are independent and none waits for another. The view is passed in so
        // the banner callback can still find the banner later.
        getBannerData(view);   //首页banner数据

        getProduct();   //热销

        getRecommendProduct();     //推荐


        ImageView news = view.findViewById(R.id.news);
        return view;
    }


    //首页banner数据
    private void getBannerData(View view){


        // The request body asks for up to 20 entries, starting at index 0.
        String url = Api.midUrl + "/act/lst";  //banner
        String post = "{\"actconfig\":{\"actPosition\":\"0\",\"actChannel\":\"2\"},\"actState\":\"1\",\"eid\":\"\",\"hasCount\":\"true\",\"iDisplayLength\":\"20\",\"iDisplayStart\":\"0\"}";

        // The three lists are filled in step from the same array element, so a banner position
        // indexes the matching image, title and link.
        final List<String> images = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        final List<String> actLinks = new ArrayList<>();

        HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(new HttpHandler() {
            @Override
            protected void succeeded(String json) {
                // The reply is parsed before the base handler runs. Only the success code with
                // non-null data leads to any UI change.
                RESTResult<Object> result = JsonUtil.toObject(json, new TypeReference<RESTResult<Object>>() {});
                super.succeeded(json);
                if (result.getCode() == Api.RESP_CODE_SUCCESS) {
                    if (result.getData() != null) {
                        // data is cast to a fastjson JSONArray of banner entries.
                        JSONArray jsonArray=(JSONArray) result.getData();
                        for(int i=0;i<jsonArray.size();i++){
                            // Each entry is read for all three keys, and the image path is
                            // prefixed with Api.imageBaseUrl to form the full URL.
                            String actImageUrl =Api.imageBaseUrl + jsonArray.getJSONObject(i).get("actImageUrl").toString();
                            String actLink = jsonArray.getJSONObject(i).get("actLink").toString();
                            String actTitle = jsonArray.getJSONObject(i).get("actTitle").toString();
                            images.add(actImageUrl);
                            titles.add(actTitle);
                            actLinks.add(actLink);
                        }

                    // With zero items, or once the fragment has left its activity, the banner is left
                    // unconfigured and never started.
                    if(images.size()>0 && getActivity() != null){
                        // The banner is looked up in the view passed to getBannerData, not through
                        // a field.
                        Banner banner = view.findViewById(R.id.banner);
                        //设置banner样式
                        banner.setBannerStyle(4);
                        //设置图片加载器
                        banner.setImageLoader(new GlideImageLoader());
                        //设置图片集合
                        banner.setImages(images);
                        //设置banner动画效果
                        banner.setBannerAnimation(Transformer.DepthPage);
                        //设置标题集合（当banner样式有显示title时）
                        banner.setBannerTitles(titles);
                        //设置自动轮播
                        banner.isAutoPlay(true);
                        //设置轮播时间
                        banner.setDelayTime(5000);
                        //设置指示器位置（当banner模式中有指示器时）
                        banner.setIndicatorGravity(6);
                        // The position passed to the click callback indexes actLinks, which was
                        // filled in the same order as images.
                        banner
                                //设置点击监听
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                    if (actLinks.get(position).contains("app://")) {
                                        String id = actLinks.get(position).split("\\?")[1];
                                        // This product-detail URL is the default when the link
                                        // names neither productDetail nor productClass.
                                        String p_url = "file:///android_asset/www/index.html#/pages/integral/shopHome/productDetail/productDetail?" + id;

                                        //区分产品详情和类型列表
                                        if (actLinks.get(position).contains("productDetail")) {
                                            p_url = "file:///android_asset/www/index.html#/pages/integral/shopHome/productDetail/productDetail?" + id;
                                        } else if (actLinks.get(position).contains("productClass")) {
                                            p_url = "file:///android_asset/www/index.html#/pages/integral/pClassList/pClassList?" + id;
                                        }

                                        WebMallActivity.startActivity(getContext(), p_url);
                                    } else {
                                        WebActivity.startActivity(getContext(),
                                                actLinks.get(position));
                                    }
                                    }
                                }
                                );
                        //Outline实现圆角的一种方式，方法大致为先写个矩形的，再用个圆角矩形去裁剪一下，这样边角处就空出来，呈现圆角。
                        banner.setOutlineProvider(new ViewOutlineProvider() {
                                    @Override
                                    public void getOutline(View view, Outline outline) {

                                        // The rounded rectangle starts 30 px below the top and
                                        // ends 30 px above the bottom, with a 30 px corner radius.
                                        // With clipping on, a 400 px tall banner shows only rows
                                        // 30 to 370. All values are raw pixels, not dp.
                                        int x = 0;
                                        int y = 30;
                                        int width = view.getWidth();
                                        int height = view.getHeight() - 30;
                                        float cornerRadius = 30;

                                        outline.setRoundRect(x, y, width, height, cornerRadius);
                                    }
                                });
                        //设置轮播图区域可剪裁，可配合OutlineProvider实现圆角效果。
                        banner.setClipToOutline(true);
                        //开始调用的方法，启动轮播图。
                        banner.start();

                        //隐藏banner标题和标题栏
                        TextView titleView = banner.findViewById(R.id.bannerTitle);
                        // These two views come from the banner's own layout. The titles are still
                        // handed to the banner, but their bar is hidden after start.
                        LinearLayout bgView = banner.findViewById(R.id.titleView);
                        bgView.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                    }
                    }
                }
            }

            // failed, exception and error here and in the product requests only delegate to
            // HttpHandler. The banner stays unconfigured, and product lists keep whatever they
            // held before.
            @Override
            protected void failed(String json) {
                super.failed(json);
            }

            @Override
            protected void exception() {
                super.exception();
            }

            @Override
            protected void error() {
                super.error();
            }
        });
        // Sends the JSON string as the POST body to the list endpoint.
        httpConnectionUtil.post(url, post);
    }

    //热销
    private void getProduct() {
        String product_url = Api.midUrl + "/prod/lst";  //商品
        // iDisplayLength 5 caps the hot-sale row at five products, starting from index 0.
        String product_post = "{\"iDisplayStart\":0,\"iDisplayLength\":5,\"hasCount\":true,\"eid\":\"\",\"pdState\":0,\"isCall\":false,\"platform\":1,\"prod\":{\"pdAttribute\":0},\"keywrod\":\"\",\"classifyId\":\"\",\"prdlabelId\":\"618dc95e63761f14fcdb49a7\"}";

        HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(new HttpHandler() {
            @Override
            protected void succeeded(String json) {
                RESTResult<Object> result = JsonUtil.toObject(json, new TypeReference<RESTResult<Object>>() {
                });
                super.succeeded(json);
                if (result.getCode() == Api.RESP_CODE_SUCCESS) {
                    if (result.getData() != null) {
                        JSONArray jsonArray = (JSONArray) result.getData();
                        // The list is cleared before refilling so a repeated reply replaces items
                        // instead of appending duplicates.
                        relist.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Only the first image of each product is used, so imageUrls needs at
                            // least one entry.
                            JSONArray imgs = jsonArray.getJSONObject(i).getJSONArray("imageUrls");

                            HomePageJrTjTwoBean homePageJrTjTwoBean = new HomePageJrTjTwoBean();
                            String imageUrl =Api.imageBaseUrl + imgs.getString(0);
                            homePageJrTjTwoBean.setImg(imageUrl);
                            homePageJrTjTwoBean.setTitle(jsonArray.getJSONObject(i).getString("pdName"));
                            homePageJrTjTwoBean.setId(jsonArray.getJSONObject(i).getString("id"));
                            // Prices go from BigDecimal to double to String. For example, 99.90
                            // becomes "99.9" and 100 becomes "100.0", and the adapter shows them
                            // after "¥ ".
                            homePageJrTjTwoBean.setPrice(String.valueOf(jsonArray.getJSONObject(i).getBigDecimal("curPrice").doubleValue()));
                            homePageJrTjTwoBean.setOld_price(String.valueOf(jsonArray.getJSONObject(i).getBigDecimal("oriPrice").doubleValue()));

                            //克拉购、克拉返
                            if (jsonArray.getJSONObject(i).get("pdSaleMode") != null) {
                                Integer pdSaleMode = jsonArray.getJSONObject(i).getInteger("pdSaleMode");
                                homePageJrTjTwoBean.setPdSaleMode(pdSaleMode);

                                if (pdSaleMode == 2) {
                                    homePageJrTjTwoBean.setPdsrcarat(jsonArray.getJSONObject(i).getInteger("pdsrcarat"));
                                } else if (pdSaleMode == 3) {
                                    homePageJrTjTwoBean.setPdsrcarat(jsonArray.getJSONObject(i).getInteger("rtPdSrcarat"));
                                }
                            }

                            relist.add(homePageJrTjTwoBean);

                        }

                        // This runs once per successful response and builds a new adapter over the
                        // list as this response filled it.
                        initHorGridView();

                    }
                }
            }

            @Override
            protected void failed(String json) {
                super.failed(json);
            }

            @Override
            protected void exception() {
                super.exception();
            }

            @Override
            protected void error() {
                super.error();
            }
        });
        // The hot-sale and recommend requests post to the same endpoint, and their replies fill
        // separate lists.
        httpConnectionUtil.post(product_url, product_post);

    }


    //推荐
    private void getRecommendProduct() {
        String product_url = Api.midUrl + "/prod/lst";  //商品
        // Identical to the hot-sale body except iDisplayLength 6, which fills three rows of the
        // two-column recommend grid.
        String product_post = "{\"iDisplayStart\":0,\"iDisplayLength\":6,\"hasCount\":true,\"eid\":\"\",\"pdState\":0,\"isCall\":false,\"platform\":1,\"prod\":{\"pdAttribute\":0},\"keywrod\":\"\",\"classifyId\":\"\",\"prdlabelId\":\"618dc95e63761f14fcdb49a7\"}";

        HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(new HttpHandler() {
            @Override
            protected void succeeded(String json) {
                RESTResult<Object> result = JsonUtil.toObject(json, new TypeReference<RESTResult<Object>>() {
                });
                super.succeeded(json);
                if (result.getCode() == Api.RESP_CODE_SUCCESS) {
                    if (result.getData() != null) {
                        JSONArray jsonArray = (JSONArray) result.getData();
                        // This reply's items are parsed with the same field rules as hot-sale
                        // items, using the first image, BigDecimal prices and a sale-mode carat
                        // field.
                        recommendlist.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONArray imgs = jsonArray.getJSONObject(i).getJSONArray("imageUrls");

                            HomePageJrTjTwoBean homePageJrTjTwoBean = new HomePageJrTjTwoBean();
                            String imageUrl =Api.imageBaseUrl + imgs.getString(0);
                            homePageJrTjTwoBean.setImg(imageUrl);
                            homePageJrTjTwoBean.setTitle(jsonArray.getJSONObject(i).getString("pdName"));
                            homePageJrTjTwoBean.setId(jsonArray.getJSONObject(i).getString("id"));
                            homePageJrTjTwoBean.setPrice(String.valueOf(jsonArray.getJSONObject(i).getBigDecimal("curPrice").doubleValue()));
                            homePageJrTjTwoBean.setOld_price(String.valueOf(jsonArray.getJSONObject(i).getBigDecimal("oriPrice").doubleValue()));

                            //克拉购、克拉返
                            if (jsonArray.getJSONObject(i).get("pdSaleMode") != null) {
                                Integer pdSaleMode = jsonArray.getJSONObject(i).getInteger("pdSaleMode");
                                homePageJrTjTwoBean.setPdSaleMode(pdSaleMode);

                                if (pdSaleMode == 2) {
                                    homePageJrTjTwoBean.setPdsrcarat(jsonArray.getJSONObject(i).getInteger("pdsrcarat"));
                                } else if (pdSaleMode == 3) {
                                    homePageJrTjTwoBean.setPdsrcarat(jsonArray.getJSONObject(i).getInteger("rtPdSrcarat"));
                                }
                            }

                            recommendlist.add(homePageJrTjTwoBean);

                        }

                        // This runs once per successful response and builds a new adapter over the
                        // list as this response filled it.
                        initRecommendGridView();

                    }
                }
            }

            @Override
            protected void failed(String json) {
                super.failed(json);
            }

            @Override
            protected void exception() {
                super.exception();
            }

            @Override
            protected void error() {
                super.error();
            }
        });
        // As with the other requests, this call only starts the POST, and the grid is built later
        // in succeeded.
        httpConnectionUtil.post(product_url, product_post);

    }


    /**
     * 热销初始化数据展示GridView
     */
    private void initHorGridView() {
        // The answer may come after the fragment has left its activity: there is nothing to show.
        if (getActivity() == null) return;
        // listSize drives both the grid width and the column count, which keeps all items in one
        // row.
        int listSize = relist.size();

        int itemWidth = DensityUtils.dip2px(getActivity(), 120);
        int horizontalSpacing = DensityUtils.dip2px(getActivity(), 10);
        // The grid is widened to hold all items side by side. With 5 items, allWidth = 5 ×
        // (itemWidth + horizontalSpacing), each converted through DensityUtils.dip2px. This width
        // budget counts 10dp of spacing per item, separately from the 1 px spacing set below.
        int allWidth = (itemWidth + horizontalSpacing)
                * listSize;

        // The width is a fixed pixel value, and the height wraps the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        homepage_hor_grid.setLayoutParams(params);
        // 设置GirdView列的宽度
        homepage_hor_grid.setColumnWidth(itemWidth);
        // 设置GirdView列数量
        homepage_hor_grid.setNumColumns(listSize);
        // 设置GridView项之间的水平距离
        homepage_hor_grid.setHorizontalSpacing(1);


        // The adapter holds relist itself, and convert binds one bean to a recycled item view.
        re_adapter = new CommonAdapters<HomePageJrTjTwoBean>(getActivity(), relist, R.layout.item_homepage_hor_grid) {

            @Override
            public void convert(ViewHolder holder, HomePageJrTjTwoBean datas) {
                ImageView home_page_jrtj_img = holder.getView(R.id.home_page_jrtj_img);
                TextView home_page_jrtj_tv_title = holder.getView(R.id.home_page_jrtj_tv_title);
                TextView home_page_jrtj_tv_price = holder.getView(R.id.home_page_jrtj_tv_price);
                TextView home_page_jrtj_tv_huajia = holder.getView(R.id.home_page_jrtj_tv_huajia);
                TextView klgtext = holder.getView(R.id.klgtext);

                //给文字添加删除线
                home_page_jrtj_tv_huajia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // Glide loads the full image URL into the item image, with the request tied to the
                // hosting activity.
                Glide.with(getActivity()).load(datas.getImg()).into(home_page_jrtj_img);
                home_page_jrtj_tv_title.setText(datas.getTitle());
                home_page_jrtj_tv_price.setText("¥ " + datas.getPrice());

                home_page_jrtj_tv_huajia.setText("¥ " + datas.getOld_price());

                // Only modes 2 and 3 set klgtext. For any other mode it is left as the item view
                // already had it.
                if (datas.getPdSaleMode() == 2) {
                    klgtext.setText("克拉购商品");
                } else if (datas.getPdSaleMode() == 3) {
                    klgtext.setText("克拉返商品");
                }
            }
        };

        homepage_hor_grid.setAdapter(re_adapter);
        homepage_hor_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id
            ) {
                // The product id is passed as pid, and position indexes relist, the same list the
                // adapter displays.
                String p_url = "file:///android_asset/www/index.html#/pages/integral/shopHome/productDetail/productDetail?pid=" + relist.get(position).getId();

                WebMallActivity.startActivity(getContext(), p_url);
            }
        });
    }


    //推荐
    private void initRecommendGridView() {
        if (getActivity() == null) return;
        // The width is read in raw pixels from the activity's default display.
        WindowManager windowManager = getActivity().getWindowManager();

        Display display = windowManager.getDefaultDisplay();

        //屏幕宽度
        int screenWidth = display.getWidth();

        // Two columns share the width minus 15 px. On a 1080 px screen, (1080 − 15) / 2 = 532
        // after integer division. Spacing between the columns is 20 px.
        int width = (screenWidth-15) / 2;

        homepage_recommend_grid.setColumnWidth(width);
        homepage_recommend_grid.setNumColumns(2);
        homepage_recommend_grid.setHorizontalSpacing(20);


        // Binding matches the hot-sale adapter but uses the recommend item layout and reads
        // recommendlist.
        recommend_adapter = new CommonAdapters<HomePageJrTjTwoBean>(getActivity(), recommendlist, R.layout.item_homepage_recommend_grid) {

            @Override
            public void convert(ViewHolder holder, HomePageJrTjTwoBean datas) {
                ImageView home_page_jrtj_img = holder.getView(R.id.home_page_jrtj_img);
                TextView home_page_jrtj_tv_title = holder.getView(R.id.home_page_jrtj_tv_title);
                TextView home_page_jrtj_tv_price = holder.getView(R.id.home_page_jrtj_tv_price);
                TextView home_page_jrtj_tv_huajia = holder.getView(R.id.home_page_jrtj_tv_huajia);
                TextView klgtext = holder.getView(R.id.klgtext);

                //给文字添加删除线
                home_page_jrtj_tv_huajia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                Glide.with(getActivity()).load(datas.getImg()).into(home_page_jrtj_img);
                home_page_jrtj_tv_title.setText(datas.getTitle());
                home_page_jrtj_tv_price.setText("¥ " + datas.getPrice());
                home_page_jrtj_tv_huajia.setText("¥ " + datas.getOld_price());

                // Modes other than 2 and 3 leave klgtext unchanged here as well.
                if (datas.getPdSaleMode() == 2) {
                    klgtext.setText("克拉购商品");
                } else if (datas.getPdSaleMode() == 3) {
                    klgtext.setText("克拉返商品");
                }
            }
        };

        homepage_recommend_grid.setAdapter(recommend_adapter);
        homepage_recommend_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id
            ) {
                // The detail URL is built as for hot-sale taps, with position indexing
                // recommendlist.
                String p_url = "file:///android_asset/www/index.html#/pages/integral/shopHome/productDetail/productDetail?pid=" + recommendlist.get(position).getId();

                WebMallActivity.startActivity(getContext(), p_url);
            }
        });
    }


}
