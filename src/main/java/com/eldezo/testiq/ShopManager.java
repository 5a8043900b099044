/*
 * Fetches shop items from a server over HTTPS and, if they arrive and parse, opens ShopActivity
 * with them. initShopList builds a TLS client that trusts certificates from the "server.pem"
 * asset, posts an empty form, and parses the reply on OkHttp's callback thread. Every change to
 * the caller's ProgressFrameLayout (id "progress") goes through runOnUiThread. The coinsNeeded and
 * testNum given to the constructor are forwarded unchanged as intent extras.
 */
package com.eldezo.testiq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class ShopManager {
    private Activity mContext;
    /**
     * Defaults for the one-argument constructor; ShopActivity reads 0 and -1 as no coins needed
     * and no test.
     */
    private int coinsNeeded = 0;
    private int testNum = -1;

    /**
     * Action of the error view's back button, which returns the progress layout to its content
     * state.
     */
    private View.OnClickListener errorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ProgressFrameLayout) mContext.findViewById(R.id.progress)).showContent();
                }
            });
        }
    };

    ShopManager(Activity context) {
        mContext = context;
    }

    ShopManager(Activity context, int coinsNeeded, int testNum) {
        mContext = context;
        this.coinsNeeded = coinsNeeded;
        this.testNum = testNum;
    }

    private ArrayList<ShopItemModel> shopItemList = new ArrayList<>();

    void initShopList() {
        RequestBody formBody = new FormBody.Builder().build();
        Request request = new Request.Builder()
                .url("https://shop-server.example/home/common_tests/admin/iq/get_shop_data.php")
                .post(formBody)
                .build();

        TrustManager[] trustManagers;
        SSLContext ctx;
        try {
            // The key store starts empty, because load with a null stream creates a blank store,
            // and receives the certificates parsed from the asset. Trust managers built from it
            // accept server chains anchored in those certificates instead of the system store. Any
            // exception here ends the method before a request is sent, with no error view shown.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            InputStream caInput = mContext.getAssets().open("server.pem");
            BufferedInputStream bis = new BufferedInputStream(caInput);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Parses certificates one after another until the buffered stream reports no bytes
            // left.
            while (bis.available() > 0) {
                java.security.cert.Certificate cert = cf.generateCertificate(bis);
                keyStore.setCertificateEntry("www.shop-server.example", cert);
            }
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            trustManagers = tmf.getTrustManagers();
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, trustManagers, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // OkHttp takes the custom socket factory together with the matching X509TrustManager,
        // which here is the first one from the factory.
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(ctx.getSocketFactory(), (X509TrustManager)trustManagers[0])
                .build();
        // The request runs asynchronously, and both callbacks arrive off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Drawable errorDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_signal_wifi_off_black_24dp);
                        ((ProgressFrameLayout) mContext.findViewById(R.id.progress)).showError(errorDrawable,
                                mContext.getString(R.string.oops),
                                mContext.getString(R.string.why_oops),
                                mContext.getString(R.string.back), errorClickListener);
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string; a reply of "-1" is handled like an HTTP
                // error.
                String rawData = response.body().string().trim();
                response.body().close();
                if (response.isSuccessful() && !rawData.equals("-1")) {
                    String[] shopItems = rawData.split("@@");

                    try {
                        for (String shopItem : shopItems) {
                            String[] shopItemInfo = shopItem.split("@");
                            if (!MainApplication.getCommonLocale().equals("ru")) {
                                shopItemList.add(new ShopItemModel(shopItemInfo[0], shopItemInfo[2],
                                        Double.valueOf(shopItemInfo[4]), shopItemInfo[6], shopItemInfo[7]));
                            } else {
                                shopItemList.add(new ShopItemModel(shopItemInfo[1], shopItemInfo[3],
                                        Double.valueOf(shopItemInfo[5]), shopItemInfo[6], shopItemInfo[7]));
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        // A row with too few fields or an unparsable price goes through onFailure,
                        // so it shows the same error view and no shop is opened.
                        onFailure(call, new IOException(e));
                        return;
                    }

                    Intent i = new Intent(mContext, ShopActivity.class);
                    i.putParcelableArrayListExtra("shop_items", shopItemList);
                    i.putExtra("to_shop", true);
                    i.putExtra("coins_needed", coinsNeeded);
                    i.putExtra("test_num", testNum);
                    mContext.startActivity(i);
                    // Clears "to_shop" on the calling activity's own intent once the shop is
                    // started.
                    mContext.getIntent().putExtra("to_shop", false);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ProgressFrameLayout) mContext.findViewById(R.id.progress)).showContent();
                        }
                    });
                } else {
                    // A non-success HTTP status or a "-1" reply shows the same error view as a
                    // network failure.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Drawable errorDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_signal_wifi_off_black_24dp);
                            ((ProgressFrameLayout) mContext.findViewById(R.id.progress)).showError(errorDrawable,
                                    mContext.getString(R.string.oops),
                                    mContext.getString(R.string.why_oops),
                                    mContext.getString(R.string.back), errorClickListener);
                        }
                    });
                }
            }
        });
    }
}
