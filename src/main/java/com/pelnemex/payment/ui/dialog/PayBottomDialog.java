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

import app.common.util.ToastUtil;
import app.lib.pay.PayDrawables;
import app.lib.pay.PayIds;
import app.lib.pay.PayLayouts;
import app.lib.pay.PayResources;
import app.lib.pay.api.PayPalLogic;
import app.pay.dialog.PayBottomDialogLauncher;
import app.pay.dialog.PayBottomDialogPresenter;
import app.payment.logic.AliPayLogic;
import app.payment.logic.GooglePayLogic;
import app.payment.logic.WeChatPayLogic;
import app.utils.PackageUtils;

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

    private PayBottomDialogLauncher.ExtendedPayDialogBuilder googleOrder;
    private PayBottomDialogPresenter.PayDialogBuilder aliOrder;


    private boolean isGooglePay;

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

    private void updatePayOptions() {
        //google Play
        if (isGooglePayMode()) {
            if (googleOrder != null) {
                //价格
                setPriceText(googleOrder.getSubtitle());

                setPayOptionsVisible(googleOrder.isCancelable());
            }
            //支付宝位置修改为paypal
            aliPayIcon.setImageResource(PayDrawables.pay_logo_paypal);
            aliPayText.setText(PayResources.payment_paypal);

            //微信位置修改为google
            wechatPayIcon.setImageResource(PayDrawables.pay_logo_google);
            wechatPayText.setText(PayResources.payment_google);
        } else {
            if (aliOrder != null) {
                //价格
                setPriceText(aliOrder.getPayType());
            }

            aliPayIcon.setImageResource(PayDrawables.pay_logo_ali);
            aliPayText.setText(PayResources.payment_ali);

            wechatPayIcon.setImageResource(PayDrawables.pay_logo_wechat);
            wechatPayText.setText(PayResources.payment_wechat);
        }
    }


    public void payAli() {
        AliPayLogic logic = new AliPayLogic(getActivity());
        logic.pay(aliOrder.getTitle(), aliOrder.getSubtitle(), true);
    }

    public void payGoogle() {
        if (PackageUtils.isGmsInstalled(getContext())) {
            GooglePayLogic logic = new GooglePayLogic(getActivity());
            logic.pay(googleOrder.getTitle(), googleOrder.price);
        } else {
            ToastUtil.show(getContext(), PayResources.google_pay_not_supported);
        }
    }

    public boolean isGooglePayMode() {
        return isGooglePay;
    }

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
        if (PackageUtils.isWeChatInstalled(getContext())) {
            WeChatPayLogic logic = new WeChatPayLogic(getActivity());
            logic.pay(aliOrder.getTitle(), aliOrder.getSubtitle(), aliOrder.getPrice(), aliOrder.getCurrency());
        } else {
            ToastUtil.show(getContext(), PayResources.wechat_uninstalled);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onActivityCreated(savedInstanceState);

        setupWindow();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewLayout = View.inflate(getContext(), PayLayouts.dialog_pay_bottom, null);

        RelativeLayout priceLayout = viewLayout.findViewById(PayIds.rl_price);
        closeButton = viewLayout.findViewById(PayIds.iv_close);
        priceText = viewLayout.findViewById(PayIds.tv_price);
        aliPayLayout = viewLayout.findViewById(PayIds.rl_ali_pay);
        aliPayIcon = viewLayout.findViewById(PayIds.iv_ali_pay);
        aliPayText = viewLayout.findViewById(PayIds.tv_ali_pay);
        divider = viewLayout.findViewById(PayIds.v_divider);
        wechatPayLayout = viewLayout.findViewById(PayIds.rl_wechat_pay);
        wechatPayIcon = viewLayout.findViewById(PayIds.iv_wechat_pay);
        wechatPayText = viewLayout.findViewById(PayIds.tv_wechat_pay);

        bindClickListeners();

        updatePayOptions();

        return viewLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void setPriceText(String priceText) {
        if (this.priceText != null) {
            this.priceText.setText(priceText);
        }
    }
}
