/*
 * Lets the user top up an account balance or pay a deposit through Alipay or WeChat Pay. onCreate
 * reads the pay type, deposit and balance from the launching intent, and initPayMode shows either
 * the recharge section or the deposit section. Clicks on the page pick an amount and a pay method.
 * The pay button checks the amount and calls requestCharge, and the current payMethod field
 * decides whether the server reply goes to startAlipay or sendWxPay. Alipay reports back through
 * the Handler and WeChat through onResp; on success either path calls setResult(1000) and
 * finishes.
 */
package com.brivolix.client.jiaoyun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.bean.PayBean;
import com.brivolix.client.jiaoyun.bean.PayResult;
import com.brivolix.client.jiaoyun.bean.WXPayParams;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.util.LogUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;

import java.util.Map;

/**
 * 功能：支付页面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler{
	/**
	 * Log tag used by the WeChat request and response callbacks.
	 */
	public static final String TAG = PayActivity.class.getSimpleName();
	//用于判断是充值页面还是缴纳押金页面，1：押金。0：充值
	private String payType;
	private LinearLayout rechargeLayout;
	private LinearLayout depositLayout;
	private TextView pay10View;
	private TextView pay20View;
	private TextView pay50View;
	private TextView pay100View;
	private TextView depositNumView;
	/**
	 * Deposit amount from the intent extra deposit_num, 0 when absent. In any mode other than
	 * recharge it is sent as the charge amount without checks.
	 */
	private float depositNum;
	//记录当前选中的充值金额
	private String selectedAmount;
	//支付按钮
	private Button payButton;
	//处于加載状态
	private RelativeLayout loadingLayout;
	//记录选择的支付方式，1 支付宝，2微信
	private String payMethod = "1";
	//记录支付宝，微信单选按钮
	private RadioButton alipayRadio;
	private RadioButton wxpayRadio;
	private RelativeLayout alipayLayout;
	private RelativeLayout wxpayLayout;
	/**
	 * Created and registered in onCreate. It must exist before onNewIntent or sendWxPay run, since
	 * both use it.
	 */
	private IWXAPI wxApi;
	/**
	 * Amount the user types. When it is not empty it takes priority over the preset held in
	 * selectedAmount.
	 */
	private EditText payInput;
	private TextView balanceView;
	//当前的余额
	private float balance;
	/**
	 * The handler is bound to the thread that constructs the activity, so Alipay results posted
	 * from the worker thread are handled where views and finish may be touched. Only what == 1 is
	 * handled, and its obj is the result map from PayTask.payV2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					PayResult result = new PayResult((Map<String,String>)msg.obj);
					result.getResult();
					String resultStatus = result.getResultStatus();
					// Any status other than 9000 counts as not paid, and the page stays open so
					// the user can try again.
					if (android.text.TextUtils.equals(resultStatus, "9000")) {
						// 判断resultStatus 为“9000”则代表支付成功
						ToastUtils.showToast("");
						//返回结果
						setResult(1000);
						finish();
					} else {
						ToastUtils.showToast("");
					}
					break;

				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Missing extras leave payType null and both amounts at 0. A null payType shows the
		// recharge section in initPayMode.
		if(getIntent() != null){
			payType = getIntent().getStringExtra("pay_type");
			depositNum = getIntent().getFloatExtra("deposit_num",0);
			//余额
			balance = getIntent().getFloatExtra("balance_num",0);
		}
		initToolbar();
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				finish();
			}
		});
		rechargeLayout = (LinearLayout)findViewById(R.id.lr_recharge);
		depositLayout = (LinearLayout)findViewById(R.id.lr_deposit);
		pay10View = (TextView)findViewById(R.id.tv_pay_10);
		pay20View = (TextView)findViewById(R.id.tv_pay_20);
		pay50View = (TextView)findViewById(R.id.tv_pay_50);
		pay100View = (TextView)findViewById(R.id.tv_pay_100);
		depositNumView = (TextView)findViewById(R.id.tv_deposit_num);
		payButton = (Button)findViewById(R.id.btn_pay);
		loadingLayout = (RelativeLayout)findViewById(R.id.rl_loading);
		alipayRadio = (RadioButton)findViewById(R.id.radio_alipay);
		wxpayRadio = (RadioButton)findViewById(R.id.radio_wxpay);
		alipayLayout = (RelativeLayout)findViewById(R.id.rl_alipay);
		wxpayLayout = (RelativeLayout)findViewById(R.id.rl_wxpay);
		payInput = (EditText)findViewById(R.id.ed_pay_input);
		balanceView = (TextView)findViewById(R.id.tv_pay_num);

		pay10View.setOnClickListener(this);
		pay20View.setOnClickListener(this);
		pay50View.setOnClickListener(this);
		pay100View.setOnClickListener(this);
		payButton.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wxpayLayout.setOnClickListener(this);
		// Must run after the views above are bound, since it sets their text and visibility.
		initPayMode();
		//wx register
		wxApi = WXAPIFactory.createWXAPI(this, "");
		wxApi.registerApp("");
		// Handling the launching intent lets a WeChat callback that starts this activity reach
		// onResp.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest intent. handleIntent then passes the
		// WeChat pay result to onResp on this same instance.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
	/**
	 * 根据页面支付的类型进行页面初始化
	 */
	private void initPayMode(){
		// Only "1" selects deposit mode. Every other value, null included, shows recharge mode
		// with the balance and the amount filter.
		if("1".equals(payType)){
			depositNumView.setText(depositNum + "");
			depositLayout.setVisibility(View.VISIBLE);
			rechargeLayout.setVisibility(View.GONE);
			setTitle(getString(R.string.title_activity_pay_deposit));
		} else {
			balanceView.setText("" + balance + "");
			depositLayout.setVisibility(View.GONE);
			rechargeLayout.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.title_activity_pay));

			// The filter allows at most two decimal places. A dot typed into empty text is
			// dropped, and once the existing text has a dot followed by two characters, every
			// further insertion is refused. Example: "12.5" gives ".5", length 2, so a digit is
			// accepted; "12.50" gives ".50", length 3, so the next key is ignored. Returning null
			// accepts the input unchanged.
			payInput.setFilters(new InputFilter[]{new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					if(source.equals(".") && dest.toString().length() == 0){
						return "";
					}
					if(dest.toString().contains(".")){
						int index = dest.toString().indexOf(".");
						int mlength = dest.toString().substring(index).length();
						if(mlength == 3){
							return "";
						}
					}
					return null;
				}
			}});
		}

	}

	private void sendWxPay(WXPayParams payParams){
		// Null params send nothing and show no message; the caller hides the loading view right
		// after this returns.
		if(payParams != null){
			PayReq request = new PayReq();
			request.appId = payParams.getAppid();
			request.partnerId = payParams.getPartnerid();
			request.prepayId = payParams.getPrepayid();
			request.nonceStr = payParams.getNoncestr();
			request.timeStamp = payParams.getTimestamp();
			// packageValue is fixed, while the other fields are copied unchanged from the server's
			// prepay reply, including the sign.
			request.packageValue = "Sign=WXPay";
			request.sign= payParams.getSign();
			request.extData	= "app data";
			// sendReq hands control to the WeChat app. The outcome arrives later through
			// onNewIntent and onResp, not as a return value.
			wxApi.sendReq(request); //发送到微信
		}
	}

	/**
	 * Posts a charge order built from the method, amount and type, and shows the loading overlay
	 * until one of the listeners runs. A successful reply carries either an Alipay sign string or
	 * WeChat prepay params.
	 */
	private void requestCharge(String payMethod,float amount,String chargeType){
		loadingLayout.setVisibility(View.VISIBLE);
		RequestSender.addToRequestQueue(new GsonRequest<PayBean.Data>(Request.Method.POST,
				"https://www.bikeshare.example/sharevehicles/api/chargebill",
				PayBean.Data.class,null,
				RequestParams.orderParams(payMethod,amount,chargeType),
				new Response.Listener<PayBean.Data>() {
			@Override
			public void onResponse(PayBean.Data response) {
				if(response != null){
					if(response.isSuccess()){
						if(response.getData() != null) {
							// Switches on the activity field as read when the reply arrives, not
							// on the payMethod argument. An unknown value starts no payment.
							switch (PayActivity.this.payMethod) {
								case "1":
									startAlipay(response.getData().getSignurl());
									break;
								case "2":
									sendWxPay(response.getData().getWxPayParams());
									break;
								default:
									break;
							}
						} else {
							ToastUtils.showToast(getString(R.string.toast_network_error));
						}
					}else {
						ToastUtils.showToast(response.getMsg());
					}
				} else {
					ToastUtils.showToast(getString(R.string.toast_network_error));
				}
				// Reached on every branch above, so the overlay is hidden whether a payment
				// started or a message was shown.
				loadingLayout.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				ToastUtils.showToast(getString(R.string.toast_network_error));
			}
		}),this);
	}

	public void startAlipay(final String payInfo) {

		// PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
		// map comes back to the UI through handler with what = 1.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				Map<String,String> result = alipay.payV2(payInfo,true);

				LogUtils.log("",result.toString());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				// Posting through handler keeps setResult and finish off the worker thread.
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Each preset disables its own view and enables the other three, so the disabled view
			// marks the current choice. selectedAmount holds that choice as text.
			case R.id.tv_pay_10:
				//点击代付款10元
				pay10View.setEnabled(false);
				pay20View.setEnabled(true);
				pay50View.setEnabled(true);
				pay100View.setEnabled(true);
				selectedAmount = "10";
				break;
			case R.id.tv_pay_20:
				//点击代付款20元
				pay10View.setEnabled(true);
				pay20View.setEnabled(false);
				pay50View.setEnabled(true);
				pay100View.setEnabled(true);
				selectedAmount = "20";
				break;
			case R.id.tv_pay_50:
				//点击代付款50元
				pay10View.setEnabled(true);
				pay20View.setEnabled(true);
				pay50View.setEnabled(false);
				pay100View.setEnabled(true);
				selectedAmount = "50";
				break;
			case R.id.tv_pay_100:
				//点击代付款100元
				pay10View.setEnabled(true);
				pay20View.setEnabled(true);
				pay50View.setEnabled(true);
				pay100View.setEnabled(false);
				selectedAmount = "100";
				break;
			case R.id.btn_pay:
				//支付
				float amount = 0f;
				if("0".equals(payType)){
					try{
						// A typed amount wins over the preset. If neither is set, parseFloat(null)
						// throws, the catch leaves amount at 0, and the check below rejects it.
						// Text that is not a number ends the same way.
						amount = Float.parseFloat(TextUtils.isEmpty(payInput.getText()) ? selectedAmount : payInput.getText().toString());
					}catch (Exception e){
						// 输入无法解析时按0处理
					}
					if(amount <= 0.0f){
						ToastUtils.showToast("");
						return;
					}
					// Caps balance plus top-up at 10, with 10 itself allowed. Example: balance 3.5
					// with amount 6 gives 9.5 and goes ahead, while amount 10 gives 13.5 and is
					// refused.
					if(balance + amount > 10){
						ToastUtils.showToast("充值金额+余额必须小于10元");
						return;
					}
				} else {
					// Any payType other than "0", null included, pays the deposit from the intent
					// without the checks above.
					amount = depositNum;
				}
				// payType is passed on as the charge type, so the server receives the same code
				// the intent carried.
				requestCharge(payMethod,amount,payType);
				break;
			case R.id.rl_alipay:
				//选择支付宝支付
				payMethod = "1";
				// The field, not the radio buttons, is what requestCharge reads to pick the SDK;
				// the radios only mirror it.
				alipayRadio.setChecked(true);
				wxpayRadio.setChecked(false);
				break;
			case R.id.rl_wxpay:
				//选择微信支付
				payMethod = "2";
				alipayRadio.setChecked(false);
				wxpayRadio.setChecked(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
		LogUtils.log(TAG,"onReq");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// 5：微信支付结果
		if(baseResp != null && baseResp.getType() == 5) {
			// Only type 5 replies reach here. errCode 0 returns result 1000 and closes the page,
			// -1 and -2 show a message and keep it open, and any other code is only logged below.
			switch (baseResp.errCode) {
				case 0:
					//支付完成
					ToastUtils.showToast("");
					setResult(1000);
					finish();
					break;
				case -1:
					ToastUtils.showToast("");
					break;
				case -2:
					ToastUtils.showToast("");
					break;
			}

			LogUtils.log(TAG,	"onPayFinish,errCode=" + baseResp.errCode);
		}
	}
}
