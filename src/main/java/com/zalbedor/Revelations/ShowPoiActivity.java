/*
 * Lets the user pick a place to attach, and returns the choice as a serializable poi_main under
 * "poi_Config" with result code -1. The incoming poi_main, read from the same key, decides which
 * row gets a tick. A hidden WebView loads map.html. Once the page finishes, map_helper looks up
 * the location and reports to loadHandler, which adds a no-location row and a current-location row
 * and passes the coordinates to the page's test function. Calls from the page to JSInterface.test
 * append more rows to poi_Config, which the list adapter draws. Tapping a row or pressing back
 * ends through back_val.
 */
package com.zalbedor.Revelations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.LocationConfig;
import com.zalbedor.model.poi_main;
import com.zalbedor.tools.RestTools;
import com.zalbedor.tools.map_helper;

import java.util.ArrayList;

public class ShowPoiActivity extends Activity {
    // 用来提高ui的更新问题
    private Handler mHandler = new Handler();
    /**
     * Rows shown in the list, read live by the adapter and by clicks. loadHandler adds the
     * no-location row and then the current location, and JSInterface.test appends after them.
     */
    ArrayList<poi_main> poi_Config;
    /**
     * The choice to return. It starts as the same object as get_poi_Config, so writing its fields
     * in place also changes the incoming value.
     */
    poi_main set_poi_Config = new poi_main();
    /**
     * Incoming selection from the intent, used by Get_isCheck. It is null when the extras carry no
     * poi_Config.
     */
    poi_main get_poi_Config = new poi_main();
    CreateAdapter adapter;
    WebView webView;
    ListView list;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back_val();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sends set_poi_Config back to the caller and finishes. The null fallback below means the
     * result never carries a null poi_Config.
     */
    private void back_val() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // 如果set_poi_Config为空，如果poi_Config里有数据，则取poi_Config的第一条数据;如果poi_Config没有数据，则图“不显示位置”
        if (set_poi_Config == null) {
            if (poi_Config.size() >= 1) {
                set_poi_Config = poi_Config.get(0);
            } else {
                set_poi_Config = new poi_main();
                set_poi_Config.locationString = "不显示位置";
                set_poi_Config.addressString = null;
                set_poi_Config.latitude = -1;
                set_poi_Config.longtitude = -1;
            }
        }
        bundle.putSerializable("poi_Config", set_poi_Config);
        intent.putExtras(bundle);
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1, intent);
        finish();
    }

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_poi);
        Bundle bundle = new Bundle();
        {
            // Assumes the starting intent has extras. A missing poi_Config key only leaves both
            // config fields null.
            bundle = this.getIntent().getExtras();
            get_poi_Config = (poi_main) bundle.getSerializable("poi_Config");
            set_poi_Config = get_poi_Config;
            poi_Config = new ArrayList<poi_main>();
            // handler
            final Handler loadHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // 地理位置
                        case 1000: {
                            final LocationConfig l = (LocationConfig) msg.obj;
                            poi_main _poi_main = new poi_main();
                            _poi_main.locationString = "不显示位置";
                            _poi_main.addressString = null;
                            _poi_main.latitude = -1;
                            _poi_main.longtitude = -1;
                            _poi_main.isCheck = Get_isCheck(-1, -1);
                            poi_Config.add(_poi_main);
                            if (l != null) {
                                _poi_main = new poi_main();
                                _poi_main.locationString = l.street;
                                _poi_main.addressString = l.addressString;
                                _poi_main.latitude = l.latitude;
                                _poi_main.longtitude = l.longtitude;
                                _poi_main.isCheck = Get_isCheck(l.latitude, l.longtitude);
                                poi_Config.add(_poi_main);
                                // Passes the coordinates to the page's test function as string
                                // arguments, e.g. 24.3 and 109.4 become
                                // javascript:test('24.3','109.4').
                                webView.loadUrl("javascript:test('" + l.latitude + "','" + l.longtitude + "')");
                            } else {
                                // With no location the page gets no call, so the wait indicator is
                                // hidden here instead of in JSInterface.test.
                                LinearLayout waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
                                waitLinearLayout.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        default:
                            break;
                    }
                }
            };
            webView = (WebView) findViewById(R.id.webview);
            // The WebView stays hidden. It is used only to run map.html and call back through
            // JSInterface.
            webView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new MyWebChromeClient());
            class JavaScriptInterface {
                @JavascriptInterface
                public void test(final String _title, final String _address, final double lat, final double lng) {
                    // JavaScript interface methods are called off the UI thread, so the list
                    // update and the view change are posted to mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            poi_main _poi_main = new poi_main();
                            _poi_main.locationString = _title;
                            _poi_main.addressString = _address;
                            _poi_main.latitude = lat;
                            _poi_main.longtitude = lng;
                            _poi_main.isCheck = Get_isCheck(lat, lng);
                            poi_Config.add(_poi_main);
                            adapter.notifyDataSetChanged();
                            LinearLayout waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
                            waitLinearLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
            // Registered before loadUrl so the object is present when map.html loads.
            webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
            webView.loadUrl("file:///android_asset/map.html");
            // The location lookup starts only after the page has finished loading, so the test
            // call from loadHandler finds the page's function defined.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    map_helper map = new map_helper(ShowPoiActivity.this, loadHandler);
                    map.getLocation();
                }
            });
            adapter = new CreateAdapter(this);
            list = (ListView) findViewById(R.id.list);
            list.setAdapter(adapter);
            // The position indexes poi_Config directly, because the adapter's getItem and
            // getItemId carry no data.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The empty branch writes the no-location values into set_poi_Config in place,
                    // and that object is also get_poi_Config while the two alias.
                    if (poi_Config.size() == 0) {
                        set_poi_Config.locationString = "不显示位置";
                        set_poi_Config.addressString = null;
                        set_poi_Config.latitude = -1;
                        set_poi_Config.longtitude = -1;
                    } else {
                        set_poi_Config = poi_Config.get(position);
                    }
                    back_val();
                }
            });
        }
        RestTools t = new RestTools();
        t.restTopSize(this, null, "选择位置", 1, -1, -1, -1);
    }

    /**
     * True when (lat, lng) exactly match the incoming selection, or, with no incoming selection,
     * when both are -1 so the no-location row is ticked. Example: an incoming 24.3/109.4 ticks
     * only a row with those exact doubles, and an incoming -1/-1 ticks the no-location row.
     */
    private boolean Get_isCheck(double lat, double lng) {
        boolean isTemp = true;
        if (get_poi_Config == null) {
            if (-1 != lat || -1 != lng) {
                isTemp = false;
            }
        } else {
            if (get_poi_Config.latitude != lat || get_poi_Config.longtitude != lng) {
                isTemp = false;
            }
        }
        return isTemp;
    }

    /**
     * Draws the rows of poi_Config. getCount reads the live list, so calling notifyDataSetChanged
     * after each add is enough to show new rows.
     */
    public class CreateAdapter extends BaseAdapter {
        private Context mcontext = null;
        private LayoutInflater inflater;

        public CreateAdapter(Context _context) {
            mcontext = _context;
            inflater = LayoutInflater.from(mcontext);
        }

        @Override
        public int getCount() {
            return poi_Config.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_poi_info, null);
                holder = new ViewHolder();
                holder.location_TextView = (TextView) convertView.findViewById(R.id.location);
                holder.address_TextView = (TextView) convertView.findViewById(R.id.address);
                holder.tick_ImageView = (ImageView) convertView.findViewById(R.id.tick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows with an address show a grey name above the address, and rows without one show
            // only the name in black.
            if (poi_Config.get(position).addressString == null) {
                // 没有具体地址时，只显示位置名称
                holder.location_TextView.setText(poi_Config.get(position).locationString);
                holder.address_TextView.setVisibility(View.GONE);
                holder.location_TextView.setTextColor(Color.parseColor("#000000"));
            } else {
                holder.address_TextView.setVisibility(View.VISIBLE);
                holder.location_TextView.setText(poi_Config.get(position).locationString);
                holder.location_TextView.setTextColor(Color.parseColor("#666666"));
                holder.address_TextView.setText(poi_Config.get(position).addressString);
            }
            // The else branch clears the tick, so a recycled row does not keep the mark of an
            // earlier row.
            if (poi_Config.get(position).isCheck) {
                holder.tick_ImageView.setImageResource(R.drawable.poi_tick);
            } else
                holder.tick_ImageView.setImageBitmap(null);
            return convertView;

        }

        public class ViewHolder {
            TextView location_TextView;
            TextView address_TextView;
            ImageView tick_ImageView;
        }

    }

    /**
     * Logs page alerts and confirms them, returning true so no alert dialog is shown.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("aaaaaa", message);
            result.confirm();
            return true;
        }
    }
}
