/*
 * Runs a form step where the user picks an exchange, bank, area and broker from spinners, or types
 * a broker code, and enters a phone number and, for some exchanges, a mail address. Loading is
 * chained: the exchange request, once parsed into ExchangeUtil, leads to the bank adapter and the
 * area request, whose success starts the broker request for the current exchange and area. Network
 * callbacks only parse into the ExchangeUtil, AreaUtil and BrokerUtil singletons and post a
 * message; the handler then builds adapters and updates views. Those singletons also hold the
 * current positions that spinner selections write and that later requests and clicks read. A valid
 * submit stores phone, broker code and mail in QualanixEntity and moves to the photo step.
 */
package qualanix.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.yanghaofinancial.ybk.R;

import java.util.ArrayList;
import java.util.Collections;

import qualanix.adapter.MyAreaSpinnerAdapter;
import qualanix.adapter.MyBankSpinnerAdapter;
import qualanix.adapter.MyBrokerSpinnerAdapter;
import qualanix.adapter.MyExchangeSpinnerAdapter;
import qualanix.entity.ExchangeEntity2;
import qualanix.entity.QualanixEntity;
import qualanix.utils.AreaUtil;
import qualanix.utils.BrokerUtil;
import qualanix.utils.ExchangeParserUtil;
import qualanix.utils.ExchangeUtil;
import qualanix.utils.IMUtil;
import qualanix.utils.PhoneNoUtil;
import qualanix.utils.RegexUtil;
import qualanix.utils.ServerHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择或输入授权服务机构.
 */
public class ChooseBrokerFragment extends QualanixBaseFragment implements
        AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Message codes the handler switches on. Each is sent once the matching list has been parsed
     * into its singleton, or, for banks, once a new exchange position has been stored.
     */
    private static final int MESSAGE_GET_EXCHANGES = 1385;
    private static final int MESSAGE_GET_AREAS = 1392;
    private static final int MESSAGE_GET_BROKERS = 1393;
    private static final int MESSAGE_GET_BANKS = 1394;

    private Context mContext;

    /**
     * Created in init on the thread running onCreateView, so every message handled here updates
     * the views on that thread's looper, whatever thread the HTTP callbacks run on.
     */
    private Handler handler;

    /**
     * 地区spinner适配器.
     */
    private MyAreaSpinnerAdapter areaSpinnerAdapter;

    /**
     * 交易所spinner适配器.
     */
    private MyExchangeSpinnerAdapter exchangeSpinnerAdapter;

    /**
     * 券商spinner适配器.
     */
    private MyBrokerSpinnerAdapter brokerSpinnerAdapter;

    /**
     * 银行spinner适配器.
     */
    private MyBankSpinnerAdapter bankSpinnerAdapter;

    @Bind(R.id.edit_text_broker_code)
    EditText editTextBrokerCode;
    @Bind(R.id.bn_input_broker_next)
    Button bnInputBrokerNext;
    @Bind(R.id.spinner_choose_area)
    Spinner spinnerChooseArea;
    @Bind(R.id.spinner_choose_broker)
    Spinner spinnerChooseBroker;
    @Bind(R.id.bn_choose_broker_next)
    Button bnChooseBrokerNext;
    @Bind(R.id.spinner_choose_exchange)
    Spinner spinnerChooseExchange;
    @Bind(R.id.spinner_choose_bank)
    Spinner spinnerChooseBank;
    @Bind(R.id.text_choose_broker)
    TextView textChooseBroker;
    @Bind(R.id.choose_broker_radio_group)
    RadioGroup chooseBrokerRadioGroup;
    @Bind(R.id.choose_block)
    LinearLayout chooseBlock;
    @Bind(R.id.input_block)
    LinearLayout inputBlock;
    @Bind(R.id.edit_mail)
    EditText editMail;
    @Bind(R.id.edit_text_qualanix_phone_input)
    EditText editTextQualanixPhoneInput;
    @Bind(R.id.text_mail)
    TextView textMail;

    /**
     * Binding must come before init, which attaches listeners to the bound views. init must come
     * before getExchanges, whose callback posts to the handler that init creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d("ChooseBrokerFragment onCreateView");
        View view = inflater.inflate(R.layout.fragment_choose_broker, container, false);
        ButterKnife.bind(this, view);
        setTitle("选择授权服务机构");
        init();
        getExchanges();
        return view;
    }

    private void init() {
        mContext = getActivity();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_GET_EXCHANGES:
                        ExchangeUtil.getInstance().getList();
                        // Nothing to fill once onDestroyView has unbound the views. A new view asks
                        // for the exchanges again.
                        if (spinnerChooseExchange == null) {
                            break;
                        }

                        exchangeSpinnerAdapter = new MyExchangeSpinnerAdapter(mContext, 0,
                                ExchangeUtil.getInstance().getList());
                        spinnerChooseExchange.setAdapter(exchangeSpinnerAdapter);
                        // Index 0 matches the item the freshly filled spinner shows before any
                        // selection has been reported.
                        handleMailEdit(0);// 根据选择的交易所，来控制邮箱输入框的显示
                        /**
                         * 在交易所getlist返回时，开始getarea.
                         */
                        if (ExchangeUtil.getInstance().getList() != null && ExchangeUtil.getInstance().getList().size() > 0) {
                            bankSpinnerAdapter = new MyBankSpinnerAdapter(mContext, 0,
                                    ExchangeUtil.getInstance().getList().get(ExchangeUtil.getInstance().getCurrentPosition()).getBankList());
                            spinnerChooseBank.setAdapter(bankSpinnerAdapter);
                            getAreas();
                        }
                        break;
                    case MESSAGE_GET_AREAS:
                        // Rebuilt from AreaUtil's list on every area answer. The view check covers
                        // a message that arrives after onDestroyView.
                        areaSpinnerAdapter = new MyAreaSpinnerAdapter(mContext, 0, AreaUtil.getInstance().getList());
                        if (spinnerChooseArea != null && areaSpinnerAdapter != null) {
                            spinnerChooseArea.setAdapter(areaSpinnerAdapter);
                        }
                        break;
                    case MESSAGE_GET_BROKERS:
                        // A copy, because the next broker answer refills BrokerUtil's list before
                        // its message gets here.
                        brokerSpinnerAdapter = new MyBrokerSpinnerAdapter(mContext, 0,
                                new ArrayList<>(BrokerUtil.getInstance().getList()));
                        if (spinnerChooseBroker != null && brokerSpinnerAdapter != null) {
                            spinnerChooseBroker.setAdapter(brokerSpinnerAdapter);
                        }
                        // The choose-path button is enabled only here, once broker data has
                        // arrived. getAreas and the exchange and area selections disable it first,
                        // so it stays off while a broker request is pending.
                        if (bnChooseBrokerNext != null) {
                            bnChooseBrokerNext.setEnabled(true);
                        }
                        break;
                    case MESSAGE_GET_BANKS:
                        // Reads the exchange position that onItemSelected stored just before
                        // sending this message, so the bank list follows the newly chosen
                        // exchange.
                        bankSpinnerAdapter = new MyBankSpinnerAdapter(mContext, 0,
                                ExchangeUtil.getInstance().getList().get(ExchangeUtil.getInstance().getCurrentPosition()).getBankList());
                        if (spinnerChooseBank != null) {
                            spinnerChooseBank.setAdapter(bankSpinnerAdapter);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // One listener serves all four spinners; onItemSelected tells them apart by the spinner's
        // id.
        spinnerChooseArea.setOnItemSelectedListener(this);
        spinnerChooseExchange.setOnItemSelectedListener(this);
        spinnerChooseBroker.setOnItemSelectedListener(this);
        spinnerChooseBank.setOnItemSelectedListener(this);
        chooseBrokerRadioGroup.setOnCheckedChangeListener(this);

        // The form starts in choose mode, and onCheckedChanged swaps the two blocks.
        chooseBlock.setVisibility(View.VISIBLE);
        inputBlock.setVisibility(View.GONE);

        // hasFocus is ignored, so the input method is hidden both when the field gains focus and
        // when it loses it.
        editMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                IMUtil.hideIM(getActivity());
            }
        });
        editTextBrokerCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                IMUtil.hideIM(getActivity());
            }
        });
        // Each new view starts with an empty phone field and clears the phone stored in
        // QualanixEntity, so a number from an earlier visit is not carried over.
        if (editTextQualanixPhoneInput != null) {
            editTextQualanixPhoneInput.setText("");
            QualanixEntity.getInstance().setRegisteredPhoneNo("");
            editTextQualanixPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    IMUtil.hideIM(getActivity());
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound field. The null checks in the handler and helpers guard against
        // answers that arrive after this point.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.bn_input_broker_next, R.id.bn_choose_broker_next})
    public void onClick(View view) {
        // Both paths run the phone check first and the mail check only if it passes, so a click
        // shows at most one error toast. The mail check uses the current exchange position.
        switch (view.getId()) {
            case R.id.bn_input_broker_next:
                if (checkPhoneNumber()) {
                    if (checkMail(ExchangeUtil.getInstance().getCurrentPosition())) {
                        // Stored before the server check, so QualanixEntity holds the typed code
                        // even if the server rejects it. checkBrokerCodeExist reads the code back
                        // from there to build its query.
                        QualanixEntity.getInstance().setBrokerCode(editTextBrokerCode.getText().toString());
                        QualanixEntity.getInstance().setMail(editMail.getText().toString());
                        checkBrokerCodeExist();
                    }
                }
                break;
            case R.id.bn_choose_broker_next:
                if (checkPhoneNumber()) {
                    if (checkMail(ExchangeUtil.getInstance().getCurrentPosition())) {
                        // An empty broker list, for example when the chosen area has no brokers,
                        // stops here with a toast. Otherwise the broker id comes from the position
                        // last stored by the broker spinner.
                        if (BrokerUtil.getInstance().getList().size() > 0) {
                            QualanixEntity.getInstance().setBrokerCode(BrokerUtil.getInstance().getList().get(BrokerUtil.getInstance().getCurrentPosition()).getBrokerId());
                            QualanixEntity.getInstance().setMail(editMail.getText().toString());
                            stepTo(QualanixBaseFragment.STEP_TAKE_PHOTO);
                        } else {
                            Toast.makeText(mContext, "请选择有效的服务机构", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验服务机构代码是否存在.
     */
    private void checkBrokerCodeExist() {
        // Without a server list no request is sent, and the click shows nothing to the user.
        if (ExchangeParserUtil.getInstance().uploadHttp == null) {
            return;
        }

        // Shuffles the shared server list in place, so every user of uploadHttp sees the new
        // order. createUrl then builds the request URLs from that list and the given path and
        // query.
        Collections.shuffle(ExchangeParserUtil.getInstance().uploadHttp);
        ArrayList<String> uploadHttp = ServerHttp.createUrl(ExchangeParserUtil.getInstance().uploadHttp,
                "/?c=ybkh.checkjjscode&exchange=" + ExchangeUtil.getInstance().getList().get(ExchangeUtil.getInstance().getCurrentPosition()).getExchangeId() +
                        "&jjscode=" + QualanixEntity.getInstance().getBrokerCode());

        ServerHttp.send(uploadHttp, new ServerHttp.ServerHttpCallback() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only an r of "0" or "1" leads to action. "0" shows the server's m text, or a
                    // default message when m is empty, and "1" moves to the photo step. A missing
                    // r or any other value does nothing. A missing m throws JSONException, which
                    // is caught and only printed, so no toast appears.
                    if (jsonObject.has("r")) {
                        String r = jsonObject.getString("r");
                        if ("0".equals(r)) {
                            // 代码无效，获取错误信息m并提示.
                            String m = jsonObject.getString("m");
                            if (TextUtils.isEmpty(m)) {
                                m = "授权服务机构代码不存在，请重新输入！";
                            }
                            Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
                        } else if ("1".equals(r)) {
                            stepTo(QualanixBaseFragment.STEP_TAKE_PHOTO);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 获取交易所.
     */
    private void getExchanges() {
        if (ExchangeParserUtil.getInstance().uploadHttp == null) {
            return;
        }
        Collections.shuffle(ExchangeParserUtil.getInstance().uploadHttp);

        ArrayList<String> uploadHttp = ServerHttp.createUrl(ExchangeParserUtil.getInstance().uploadHttp,
                "/?c=ybkh.exchangelist");
        ServerHttp.send(uploadHttp, new ServerHttp.ServerHttpCallback() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                // Parses into ExchangeUtil on the callback's thread and leaves all view work to
                // the handler.
                ExchangeUtil.getInstance().parse(responseInfo.result);
                handler.sendEmptyMessage(MESSAGE_GET_EXCHANGES);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("获取交易所失败，" + error.getMessage());
            }
        });
    }

    /**
     * 获取地区.
     */
    private void getAreas() {
        if (ExchangeParserUtil.getInstance().uploadHttp == null) {
            return;
        }
        // The button stays disabled until MESSAGE_GET_BROKERS enables it again, because a new
        // broker list is about to replace the current one.
        if (bnChooseBrokerNext != null) {
            bnChooseBrokerNext.setEnabled(false);
        }

        Collections.shuffle(ExchangeParserUtil.getInstance().uploadHttp);

        ArrayList<String> uploadHttp = ServerHttp.createUrl(ExchangeParserUtil.getInstance().uploadHttp,
                "/?c=ybkh.provincelist");
        ServerHttp.send(uploadHttp, new ServerHttp.ServerHttpCallback() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // getBrokers starts right away rather than after the area message is handled. It
                // reads AreaUtil's freshly parsed list and current position directly, not the
                // spinner.
                AreaUtil.getInstance().parse(responseInfo.result);
                handler.sendEmptyMessage(MESSAGE_GET_AREAS);

                // Protects the exchange lookup in getBrokers, which indexes ExchangeUtil's list at
                // its current position.
                if (ExchangeUtil.getInstance().getList().size() > 0) {
                    getBrokers();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 获取券商.
     */
    private void getBrokers() {
        if (ExchangeParserUtil.getInstance().uploadHttp == null) {
            return;
        }
        Collections.shuffle(ExchangeParserUtil.getInstance().uploadHttp);

        // With no areas there is no province id for the query, so no broker request is made and
        // the choose-path button stays disabled.
        if (AreaUtil.getInstance().getList() == null || AreaUtil.getInstance().getList().size() <= 0) {
            return;
        }

        // Both ids come from the singletons' current positions. Example: with exchange position 1
        // and area position 0, the query carries the second exchange's id and the first area's id.
        ArrayList<String> uploadHttp = ServerHttp.createUrl(ExchangeParserUtil.getInstance().uploadHttp,
                "/?c=ybkh.jjslist&exchange="
                        + ExchangeUtil.getInstance().getList().get(ExchangeUtil.getInstance().getCurrentPosition()).getExchangeId() +
                        "&provinceid=" + AreaUtil.getInstance().getList().get(AreaUtil.getInstance().getCurrentPosition()).getAreaId()
        );

        ServerHttp.send(uploadHttp, new ServerHttp.ServerHttpCallback() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                BrokerUtil.getInstance().parse(responseInfo.result);
                handler.sendEmptyMessage(MESSAGE_GET_BROKERS);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Clearing focus also fires the focus listener of any field that held focus, which hides
        // the input method.
        clearViewsFocus();
        switch (parent.getId()) {
            case R.id.spinner_choose_exchange:
                // The area goes back to the first item before the exchange switch, so the
                // getBrokers call below queries the new exchange with the first area.
                showFirstArea();
                ExchangeUtil.getInstance().setCurrentPosition(position);

                handleMailEdit(position);// 根据选择的交易所，来控制邮箱输入框的显示

                // The message is queued, so the bank adapter is rebuilt after this method returns,
                // from the position stored just above.
                handler.sendEmptyMessage(MESSAGE_GET_BANKS);

                if (bnChooseBrokerNext != null) {
                    bnChooseBrokerNext.setEnabled(false);
                }
                // Both positions are stored by now, and getBrokers reads them when building its
                // query.
                getBrokers();
                break;
            case R.id.spinner_choose_bank:
                ExchangeUtil.getInstance().setCurrentBankPosition(position);
                break;
            case R.id.spinner_choose_area:
                // An area change stores its position, disables the choose-path button and asks for
                // brokers of the current exchange in this area.
                AreaUtil.getInstance().setCurrentPosition(position);
                if (bnChooseBrokerNext != null) {
                    bnChooseBrokerNext.setEnabled(false);
                }
                getBrokers();
                break;
            case R.id.spinner_choose_broker:
                // Only the position is stored; onClick later reads it to pick the broker id.
                BrokerUtil.getInstance().setCurrentPosition(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        clearViewsFocus();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        clearViewsFocus();
        // Any other id, such as -1 when the group is cleared, leaves both blocks as they are.
        switch (checkedId) {
            case R.id.bn_use_choose:
                chooseBlock.setVisibility(View.VISIBLE);
                inputBlock.setVisibility(View.GONE);
                break;
            case R.id.bn_use_input:
                chooseBlock.setVisibility(View.GONE);
                inputBlock.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示第一个
     */
    private void showFirstArea() {
        // Acts only when the area spinner is bound, visible and has an adapter.
        if (spinnerChooseArea == null || spinnerChooseArea.getVisibility() != View.VISIBLE || spinnerChooseArea.getAdapter() == null
                || spinnerChooseArea.getAdapter().getCount() < 0) {
            return;
        }
        spinnerChooseArea.setSelection(0, true);
        // Stored at once: the spinner reports the new selection only later, after the caller has
        // asked for brokers.
        AreaUtil.getInstance().setCurrentPosition(0);
    }

    /**
     * 清除所有editview的focus.
     */
    private void clearViewsFocus() {
        if (editMail != null) {
            editMail.clearFocus();
        }

        if (editTextBrokerCode != null) {
            editTextBrokerCode.clearFocus();
        }

        if (editTextQualanixPhoneInput != null) {
            editTextQualanixPhoneInput.clearFocus();
        }
    }

    /**
     * 校验手机号码合法性.
     */
    private boolean checkPhoneNumber() {
        // The raw text is stored before validation. A failed format check then clears both the
        // field and the stored number, and a pass stores the text again.
        QualanixEntity.getInstance().setRegisteredPhoneNo(editTextQualanixPhoneInput.getText().toString());
        boolean ret = PhoneNoUtil.isPhoneNumberCorrect(editTextQualanixPhoneInput.getText().toString());
        // If PhoneNoUtil accepts the text but it is empty, the method still fails, with a toast
        // asking for a phone number.
        if (ret) {
            if (editTextQualanixPhoneInput != null) {
                if (!TextUtils.isEmpty(editTextQualanixPhoneInput.getText().toString())) {
                    QualanixEntity.getInstance().setRegisteredPhoneNo(editTextQualanixPhoneInput.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    ret = false;
                }
            }
        } else {
            Toast.makeText(getActivity(), "手机号格式不正确，请重新输入！", Toast.LENGTH_SHORT).show();
            editTextQualanixPhoneInput.setText("");
            QualanixEntity.getInstance().setRegisteredPhoneNo("");
        }
        return ret;
    }

    /**
     * 该交易所是否需校验邮箱.
     */
    private boolean needEnableMailEdit(int position) {
        // Returns true only when the exchange at position exists and its id is in ExchangeUtil's
        // show-mail list. Example: with three exchanges, position 3 fails the size check and
        // returns false, so mail is neither enabled nor required.
        ArrayList<ExchangeEntity2> exchangeList = ExchangeUtil.getInstance().getList();
        if (exchangeList != null && exchangeList.size() > 0 && exchangeList.size() > position) {
            for (String showMailExchange : ExchangeUtil.getInstance().getShowMailExchanges()) {
                if (exchangeList.get(position).getExchangeId().equals(showMailExchange)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called with 0 when the exchange list first arrives and with the new position on each
     * exchange selection. It does nothing once the views are unbound.
     */
    private void handleMailEdit(int position) {
        if (editMail == null || textMail == null) {
            return;
        }

        if (needEnableMailEdit(position)) {
            editMail.setEnabled(true);
            textMail.setTextColor(Color.BLACK);
            textMail.setText("填写邮箱\n(必填)");
        } else {
            // The text is cleared because both submit paths store editMail's text as the mail. For
            // exchanges that don't need mail, the stored value is then empty.
            editMail.setText("");
            editMail.setEnabled(false);
            textMail.setTextColor(Color.GRAY);
            textMail.setText("填写邮箱\n(不必填)");
        }
    }

    /**
     * 校验邮箱地址
     */
    private boolean checkMail(int position) {
        // Exchanges outside the show-mail list pass without reading the field. For the others, an
        // empty field or a string RegexUtil rejects fails with a toast, and an unbound field fails
        // with no toast.
        boolean pass = true;
        if (!needEnableMailEdit(position)) {
            return pass;
        }
        if (editMail != null) {
            String mail = editMail.getText().toString();
            if (!TextUtils.isEmpty(mail)) {
                pass = RegexUtil.isEmailAdress(mail);
                if (!pass) {// 不合法
                    Toast.makeText(getActivity(), "请输入格式正确的邮箱", Toast.LENGTH_SHORT).show();
                }
            } else {
                pass = false;
                Toast.makeText(getActivity(), "请输入邮箱", Toast.LENGTH_SHORT).show();
            }
        } else {
            pass = false;
        }
        return pass;
    }

}
