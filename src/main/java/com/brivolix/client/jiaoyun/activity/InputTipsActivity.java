package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.brivolix.client.jiaoyun.AppConfig;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索：输入关键字，列出本市的地点提示，点选后返回
 */
public class InputTipsActivity extends BaseActivity implements TextWatcher,
        Inputtips.InputtipsListener, AdapterView.OnItemClickListener {

    private final List<Tip> tips = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_tips);
        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((EditText) findViewById(R.id.ed_search)).addTextChangedListener(this);
        ListView tipList = (ListView) findViewById(R.id.lv_tips);
        adapter = new ArrayAdapter<>(this, R.layout.item_input_tip, R.id.tv_tip_name);
        tipList.setAdapter(adapter);
        tipList.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            onGetInputtips(new ArrayList<Tip>(), 1000);
            return;
        }
        InputtipsQuery query = new InputtipsQuery(keyword, AppConfig.city);
        query.setCityLimit(true);
        Inputtips inputtips = new Inputtips(this, query);
        inputtips.setInputtipsListener(this);
        inputtips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> result, int resultCode) {
        if (resultCode != 1000) {
            return;
        }
        tips.clear();
        adapter.clear();
        for (Tip tip : result) {
            if (tip.getPoint() != null) {
                tips.add(tip);
                adapter.add(tip.getName() + "  " + tip.getDistrict());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(1001, new Intent().putExtra("ExtraTip", tips.get(position)));
        finish();
    }
}
