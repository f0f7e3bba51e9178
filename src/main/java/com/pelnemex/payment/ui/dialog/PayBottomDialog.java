/*
 * Full-screen bottom sheet that shows a price and two payment rows and starts the payment the user
 * picks. The builder given to setBuilder decides the mode. An ExtendedPayDialogBuilder turns on
 * Google mode, where the left row pays with PayPal and the right with Google Play; any other
 * builder keeps Alipay on the left and WeChat on the right. onCreateView inflates the layout,
 * wires the clicks and fills icons, labels and price from the builder, then onActivityCreated
 * places and sizes the window.
 */
package com.pelnemex.payment.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.common.util.ToastUtil;
import app.lib.pay.api.PayPalLogic;
import app.pay.dialog.PayBottomDialogLauncher;
import app.pay.dialog.PayBottomDialogPresenter;
import app.payment.logic.AliPayLogic;
import app.payment.logic.GooglePayLogic;
import app.payment.logic.WeChatPayLogic;
import app.utils.PackageUtils;

import com.paroz.barnert.R;

public class PayBottomDialog extends DialogFragment {

    private ImageView closeButton;
    private TextView priceText;
    private RelativeLayout aliPayLayout;
    private ImageView aliPayIcon;
    private TextView aliPayText;
    private View divider;
    private RelativeLayout wechatPayLayout;
    private ImageView wechatPayIcon;
    private TextView wechatPayText;

    /**
     * The same object as aliOrder, cast to the extended type; it is null outside Google mode.
     */
    private PayBottomDialogLauncher.ExtendedPayDialogBuilder googleOrder;
    private PayBottomDialogPresenter.PayDialogBuilder aliOrder;


    private boolean isGooglePay;

    /**
     * Must be called before the view is created, since onCreateView reads the mode and price from
     * the builder at that point. Returns this so it can be chained with show.
     */
    public PayBottomDialog setBuilder(PayBottomDialogPresenter.PayDialogBuilder builder) {
        aliOrder = builder;
        isGooglePay = builder instanceof PayBottomDialogLauncher.ExtendedPayDialogBuilder;
        googleOrder = isGooglePay ? (PayBottomDialogLauncher.ExtendedPayDialogBuilder) builder : null;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "PayBottomDialog");
    }

    /**
     * When isSubscribe is true, the right row and the divider are hidden; otherwise both are
     * shown. Each view is touched only when its visibility differs from the target.
     */
    private void setPayOptionsVisible(boolean isSubscribe) {
        if (!isSubscribe) {
            if (wechatPayLayout.getVisibility() != View.VISIBLE) {
                wechatPayLayout.setVisibility(View.VISIBLE);
            }

            if (divider.getVisibility() != View.VISIBLE) {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            if (wechatPayLayout.getVisibility() != View.GONE) {
                wechatPayLayout.setVisibility(View.GONE);
            }

            if (divider.getVisibility() != View.GONE) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayBottomDialog.this.dismiss();
            }
        });

        // The left row pays with PayPal in Google mode and with Alipay otherwise; the right row
        // below chooses between Google Play and WeChat the same way.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGooglePayMode()) {
                    payPaypal();
                } else
                    payAli();
            }
        });

        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGooglePayMode()) {
                    payGoogle();
                } else
                    payWechat();
            }
        });
    }

    /**
     * Called from onActivityCreated, when getDialog already exists. Places the window at the
     * bottom with no padding and a transparent background, and stretches it to fill the screen in
     * both directions.
     */
    private void setupWindow() {
        Window window = PayBottomDialog.this.getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(d);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * In Google mode the price comes from the subtitle, and the cancelable flag decides whether
     * the right row shows. Otherwise the price comes from getPayType and both rows keep their
     * layout visibility.
     */
    private void updatePayOptions() {
        //google Play
        if (isGooglePayMode()) {
            if (googleOrder != null) {
                //价格
                setPriceText(googleOrder.getSubtitle());

                setPayOptionsVisible(googleOrder.isCancelable());
            }
            //支付宝位置修改为paypal
            aliPayIcon.setImageResource(R.drawable.pay_logo_paypal);
            aliPayText.setText(R.string.payment_paypal);

            //微信位置修改为google
            wechatPayIcon.setImageResource(R.drawable.pay_logo_google);
            wechatPayText.setText(R.string.payment_google);
        } else {
            if (aliOrder != null) {
                //价格
                setPriceText(aliOrder.getPayType());
            }

            aliPayIcon.setImageResource(R.drawable.pay_logo_ali);
            aliPayText.setText(R.string.payment_ali);

            wechatPayIcon.setImageResource(R.drawable.pay_logo_wechat);
            wechatPayText.setText(R.string.payment_wechat);
        }
    }


    /**
     * Passes the builder's title and subtitle to AliPayLogic, with true as the last argument.
     */
    public void payAli() {
        AliPayLogic logic = new AliPayLogic(getActivity());
        logic.pay(aliOrder.getTitle(), aliOrder.getSubtitle(), true);
    }

    public void payGoogle() {
        // A Google Play payment is only started when PackageUtils.isGmsInstalled reports true;
        // otherwise a toast is shown and nothing else happens.
        if (PackageUtils.isGmsInstalled(getContext())) {
            GooglePayLogic logic = new GooglePayLogic(getActivity());
            logic.pay(googleOrder.getTitle(), googleOrder.price);
        } else {
            ToastUtil.show(getContext(), R.string.google_pay_not_supported);
        }
    }

    public boolean isGooglePayMode() {
        return isGooglePay;
    }

    /**
     * Uses the shared PayPalLogic instance and passes the title, price, currency, pay URL and
     * order number from the extended builder, so it applies only in Google mode.
     */
    public void payPaypal() {
        //       paypal
        PayPalLogic activityBuyBottomDialog = PayPalLogic.getInstance();
        activityBuyBottomDialog.pay(getActivity(),
                googleOrder.getTitle(),
                googleOrder.getPrice(),
                googleOrder.getCurrency(),
                googleOrder.getPayUrl(),
                googleOrder.getOrderNo());
    }

    public void payWechat() {
        // This is the same guard as for Google Play: without WeChat installed, only a toast is
        // shown.
        if (PackageUtils.isWeChatInstalled(getContext())) {
            WeChatPayLogic logic = new WeChatPayLogic(getActivity());
            logic.pay(aliOrder.getTitle(), aliOrder.getSubtitle(), aliOrder.getPrice(), aliOrder.getCurrency());
        } else {
            ToastUtil.show(getContext(), R.string.wechat_uninstalled);
        }
    }

    /** The style is set before the dialog is created, so its full-screen theme applies. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupWindow();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the window settings in setupWindow decide
        // its size.
        View viewLayout = View.inflate(getContext(), R.layout.dialog_pay_bottom, null);

        RelativeLayout priceLayout = viewLayout.findViewById(R.id.rl_price);
        closeButton = viewLayout.findViewById(R.id.iv_close);
        priceText = viewLayout.findViewById(R.id.tv_price);
        aliPayLayout = viewLayout.findViewById(R.id.rl_ali_pay);
        aliPayIcon = viewLayout.findViewById(R.id.iv_ali_pay);
        aliPayText = viewLayout.findViewById(R.id.tv_ali_pay);
        divider = viewLayout.findViewById(R.id.v_divider);
        wechatPayLayout = viewLayout.findViewById(R.id.rl_wechat_pay);
        wechatPayIcon = viewLayout.findViewById(R.id.iv_wechat_pay);
        wechatPayText = viewLayout.findViewById(R.id.tv_wechat_pay);

        bindClickListeners();

        // updatePayOptions must follow the view lookups above, since it writes into those views.
        updatePayOptions();

        return viewLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The null check lets this be called before onCreateView has found the price view; such a call
     * has no effect.
     */
    public void setPriceText(String priceText) {
        if (this.priceText != null) {
            this.priceText.setText(priceText);
        }
    }
}
