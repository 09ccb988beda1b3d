/*
 * Shows a pause screen between automatic calls. It displays the current number and the next
 * contact's number, name and company, all read from static fields on Public_parameters. It then
 * runs a countdown whose length depends on Public_parameters.countdown, and closes itself when the
 * countdown ends. Each button records the user's choice by setting a flag on Public_parameters to
 * 1. Some buttons also start a call or close the screen.
 */
package cn.mimeria.app.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ResourceModel;
import cn.mimeria.app.utils.Public_parameters;

public class AutomaticActivity extends AppCompatActivity {
    /*
    中间跳转活动界面
         */
    private ImageView Mimmediately_call, Mimmediately_redial;
    private ImageView Mmark_the_customer;
    private TextView Mthis_number;
    private ImageView Mredial_later;
    private TextView Mnext_call;
    private TextView Mnext_name;
    private TextView Mnext_company;
    private ImageView Mstop_dialing;
    /**
     * Receives the countdown text, rewritten once per second.
     */
    private TextView Mtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic);
        // initView has to run first because initData writes into the views that initView looks up;
        // in the other order those fields would still be null.
        initView();
        initData();
    }

    private void initData() {
        Mthis_number.setText(Public_parameters.Mthis_number);
        Mnext_call.setText(Public_parameters.Mnext_call);
        Mnext_name.setText(Public_parameters.Mnext_name);
        Mnext_company.setText(Public_parameters.Mnext_company);
        // The countdown value picks the duration: 0 gives 3000 ms, 1 gives 5000 ms, 2 gives 7000
        // ms, each ticking every 1000 ms. Any other value starts no timer, so the screen stays
        // open until a button closes it.
        if (Public_parameters.countdown == 0) {
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The seconds shown come from integer division of the remaining milliseconds,
                    // so the value is rounded down. For example, 2999 ms left shows as 2.
                    Mtime.setText(millisUntilFinished / 1000 + "秒后即将拨打下一个号码");
                }

                @Override
                public void onFinish() {
                    // When the countdown runs out, the screen closes without setting any flag.
                    finish();//销毁当前活动
                }
            }.start();
        } else if (Public_parameters.countdown == 1) {
            new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Mtime.setText(millisUntilFinished / 1000 + "秒后即将拨打下一个号码");
                }

                @Override
                public void onFinish() {
                    finish();//销毁当前活动
                }
            }.start();
        } else if (Public_parameters.countdown == 2) {
            new CountDownTimer(7000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Mtime.setText(millisUntilFinished / 1000 + "秒后即将拨打下一个号码");
                }

                @Override
                public void onFinish() {
                    finish();//销毁当前活动
                }
            }.start();
        }

    }

    private void initView() {
        final ResourceModel callModel = getIntent().getParcelableExtra("call");//前个页面传过来的信息
        final ResourceModel nextCallModel = getIntent().getParcelableExtra("call1");
        Mthis_number = findViewById(R.id.this_number);
        Mmark_the_customer = findViewById(R.id.mark_the_customer);
        Mimmediately_redial = findViewById(R.id.Immediately_redial);
        Mredial_later = findViewById(R.id.redial_later);//需要重拨的标签
        Mtime = findViewById(R.id.time);
        Mnext_call = findViewById(R.id.next_call);
        Mnext_name = findViewById(R.id.next_name);
        Mnext_company = findViewById(R.id.next_company);
        Mstop_dialing = findViewById(R.id.stop_dialing);
        Mimmediately_call = findViewById(R.id.immediately_call);
        Mredial_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only records the choice and does not finish the activity, so a running
                // countdown still closes the screen later.
                Public_parameters.redialLater = 1;
                Toast.makeText(AutomaticActivity.this, "需重播标记成功", Toast.LENGTH_SHORT).show();

            }
        });
        Mmark_the_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the customer also sets stopAutoCall before closing, so both flags end up
                // at 1.
                Public_parameters.markCustomer = 1;
                Public_parameters.stopAutoCall = 1;
                AutomaticActivity.this.finish();//销毁当前活动
            }
        });
        Mstop_dialing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Public_parameters.stopAutoCall = 1;
                AutomaticActivity.this.finish();//销毁当前活动
            }

        });
        Mimmediately_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the permission check. If CALL_PHONE is not granted, it
                // stays at 1 even though no call is placed.
                Public_parameters.callNextNow = 1;
                Intent intent = new Intent(Intent.ACTION_CALL);
                // NEW_TASK is set on the call intent, so the dialer starts in its own task,
                // separate from this activity's.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + Public_parameters.Mnext_call));
                // Without the CALL_PHONE permission the handler returns silently. It places no
                // call, does not ask for the permission, and leaves this screen open.
                if (ActivityCompat.checkSelfPermission(AutomaticActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
                AutomaticActivity.this.finish();//销毁当前活动

            }
        });
        Mimmediately_redial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the immediate-call button, but redials
                // Public_parameters.Mthis_number, the number shown as the current one, and sets
                // redialNow instead of callNextNow.
                Public_parameters.redialNow = 1;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + Public_parameters.Mthis_number));
                // The same silent return applies here: redialNow stays at 1 even when the
                // permission is missing.
                if (ActivityCompat.checkSelfPermission(AutomaticActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
                AutomaticActivity.this.finish();//销毁当前活动

            }
        });
    }
}
