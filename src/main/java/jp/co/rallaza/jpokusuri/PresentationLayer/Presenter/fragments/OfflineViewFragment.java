/*
 * Builds a read-only table of one user's stored records from a JSON array kept in preferences.
 * newInstance puts the user id into the arguments. onCreateView binds the views, parses the array
 * and picks the record whose jpo_user_id matches. It then clears the table and appends rows
 * section by section through the add* helpers, which all write into the shared tableLayout in call
 * order. addMainTitle, addSectionTitle and addKeyValueRow create the rows; the other helpers only
 * decide which titles and key-value pairs to append. Success hides the no-information messages and
 * shows the scroll view and the last update date; any exception clears the table instead.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.PrefsUtil;
import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineViewFragment extends BaseFragment {
    /**
     * These fields are assigned by OfflineViewFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView, so they are null before that call.
     */
    @BindView(R.id.txt_title_id)
    TextView title;
    @BindView(R.id.noMedicalInfoMsg)
    TextView noMedicalInfoMsg;
    @BindView(R.id.noMedicalInfoExplain)
    TextView noMedicalInfoExplain;
    @BindView(R.id.getDateMsg)
    TextView getDateMsg;
    @BindView(R.id.viewLine)
    View topViewLine;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tableLayout)
    TableLayout tableLayout;

    /**
     * Called from the bt_close_id click listener that OfflineViewFragment_ViewBinding attaches;
     * closeFragment comes from BaseFragment.
     */
    @OnClick
    public void onClickClose() {
        closeFragment(this);
    }

    /**
     * Called from the btn_reboot click listener in OfflineViewFragment_ViewBinding; it goes
     * through the MainActivity instance from getInstance, not through this fragment's own
     * activity.
     */
    @OnClick
    public void onClickReboot() {
        MainActivity.getInstance().finishAndRelaunch();
    }

    public static OfflineViewFragment newInstance(String userId) {
        OfflineViewFragment fragment = new OfflineViewFragment();
        Bundle args = new Bundle();
        // The key "userId" must match the one onCreateView reads; otherwise selectedUserId comes
        // back null and the lookup ends in the catch block.
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here rather than in onCreateView; this callback runs after
        // onCreateView, so the bound title view already exists.
        title.setText(R.string.offline_screen_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_offline_view, container, false);
        // Must run before anything touches tableLayout or the message views, since this call fills
        // those fields.
        ButterKnife.bind(this, view);

        Bundle arg = getArguments();
        // Without arguments nothing is loaded and the inflated layout is returned unchanged.
        if (arg != null) {
            String selectedUserId = arg.getString("userId");

            JSONArray offlineViewData = null;
            String data = PrefsUtil.getPreference("OFFLINE_VIEW_DATA", getContext());
            // A null or empty stored string skips all table building, and this method then never
            // makes the scroll view visible.
            if (data != null && !data.isEmpty()) {
                try {
                    offlineViewData = new JSONArray(data);
                    JSONObject userRecord = null;
                    // Linear search that keeps the first element whose jpo_user_id equals the
                    // selected id; later duplicates are ignored. optString gives "" for a missing
                    // key, which never matches a non-empty id.
                    for (int i = 0; i < offlineViewData.length(); i++) {
                        JSONObject candidate = offlineViewData.optJSONObject(i);
                        String userId = candidate.optString("jpo_user_id");
                        if (selectedUserId.equals(userId)) {
                            userRecord = candidate;
                            break;
                        }
                    }

                    // No matching record: the method returns before the no-information messages
                    // are hidden and before the scroll view is shown, so those views keep their
                    // state from the layout.
                    if (userRecord == null) return view;

                    // Removes any rows from the layout or from an earlier build, so each pass
                    // starts empty; every helper below only appends.
                    tableLayout.removeAllViews();

                    // Sections appear in a fixed order: patient, topics, family pharmacist, then
                    // one block per medi_info_list entry. Each helper ignores a null argument, so
                    // a missing section adds no rows.
                    JSONObject patient = userRecord.optJSONObject("patient_info");
                    addPatientInfo(patient);

                    JSONArray topicInfos = userRecord.optJSONArray("patient_topics");
                    addPatientTopics(topicInfos);

                    JSONObject family = userRecord.optJSONObject("family_pharmacist");
                    addFamilyPharmacist(family);

                    JSONArray mediInfoList = userRecord.optJSONArray("medi_info_list");
                    if (mediInfoList != null) {
                        for (int i = 0; i < mediInfoList.length(); i++) {
                            // Every medication entry starts with a 20 dp spacer, followed by its
                            // OTC rows, its memos and its prescriptions, in that order.
                            addSpacer(20);
                            JSONObject mediInfo = mediInfoList.optJSONObject(i);

                            JSONArray otcInfos = mediInfo.optJSONArray("otc_info");
                            addOtcInfo(otcInfos);

                            JSONArray memos = mediInfo.optJSONArray("memos");
                            addMemos(memos);

                            JSONArray prescriptions = mediInfo.optJSONArray("prescr_info");
                            // prescr_info entries are drawn one after another with no spacer
                            // between them; addPrescriptionInfo ignores a null element.
                            if (prescriptions != null) {
                                for (int j = 0; j < prescriptions.length(); j++) {
                                    JSONObject prescription = prescriptions.optJSONObject(j);
                                    addPrescriptionInfo(prescription);
                                }
                            }
                        }
                    }
                    // Reached only after every row was appended without an exception; a record
                    // whose sections are all missing still hides the messages and shows an empty
                    // table.
                    noMedicalInfoMsg.setVisibility(View.GONE);
                    noMedicalInfoExplain.setVisibility(View.GONE);

                    // The timestamp is read only on this success path and must follow yyyy-MM-dd
                    // HH:mm:ss. A null or non-matching value makes parse throw, and control moves
                    // to the catch block, where the rows just built are removed.
                    String updateDateTime = PrefsUtil.getPreference("LAST_OFFLINE_UPDATE_DATE_TIME", getContext());
                    SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
                    Date updateDate = storedFormat.parse(updateDateTime);
                    // Locale.JAPAN fixes both parsing and display regardless of the device locale;
                    // the display pattern drops leading zeros from the month and the day.
                    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN);
                    if (updateDate != null) {
                        String displayDate = displayFormat.format(updateDate);
                        // The date message and topViewLine become visible only when the timestamp
                        // parsed.
                        getDateMsg.setText(getString(R.string.offline_data_get_date, displayDate));
                        getDateMsg.setVisibility(View.VISIBLE);
                        topViewLine.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception ends here: malformed JSON, a non-object array element or a bad
                    // timestamp. The table is left empty, the scroll view is never made visible
                    // and the no-information messages show again.
                    e.printStackTrace();
                    noMedicalInfoMsg.setVisibility(View.VISIBLE);
                    noMedicalInfoExplain.setVisibility(View.VISIBLE);
                    tableLayout.removeAllViews();
                    tableLayout.invalidate();
                    return view;
                }
                // The scroll view is shown only after a successful build; invalidate asks for a
                // redraw of the table with its new rows.
                scrollView.setVisibility(View.VISIBLE);
                tableLayout.invalidate();
            }
        }

        return view;
    }

    /**
     * Appends a one-cell bold heading row; weight 1 lets the label fill the row width. It differs
     * from addSectionTitle only in its background drawable and in the class of the row's layout
     * params.
     */
    private void addMainTitle(String title) {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        TextView label = new TextView(getContext());
        label.setText(title);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
        label.setLayoutParams(params);
        // Padding is in raw pixels, while the text size in sp follows the user's font scale.
        label.setPadding(10, 0, 0, 0);
        label.setBackgroundResource(R.drawable.border_main_title);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        label.setTypeface(null, Typeface.BOLD);
        label.setTextColor(Color.BLACK);
        row.addView(label);
        tableLayout.addView(row);
    }

    private void addSectionTitle(String title) {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView label = new TextView(getContext());
        label.setText(title);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
        label.setLayoutParams(params);
        label.setPadding(10, 0, 0, 0);
        label.setBackgroundResource(R.drawable.border_title);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        label.setTypeface(null, Typeface.BOLD);
        label.setTextColor(Color.BLACK);
        row.addView(label);
        tableLayout.addView(row);
    }

    /**
     * Appends a two-cell row. The key cell has zero width and weight 0.4 and the value cell weight
     * 0.6, so a 1000 px row splits into 400 px and 600 px. An empty value or the literal text
     * "null" becomes the hyphen string; this covers what optString returns for a missing key ("")
     * and for a JSON null ("null").
     */
    private void addKeyValueRow(String key, String value) {
        TextView label;
        TextView valueTag;

        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            value = getString(R.string.offline_data_hyphen);
        }

        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        label = new TextView(getContext());
        label.setText(key);
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.4f);
        label.setLayoutParams(params);
        label.setBackgroundResource(R.drawable.border_label);
        label.setPadding(10, 0, 0, 0);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.addView(label);

        valueTag = new TextView(getContext());
        valueTag.setText(value);
        params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.6f);
        valueTag.setLayoutParams(params);
        valueTag.setBackgroundResource(R.drawable.border_value);
        valueTag.setPadding(10, 0, 0, 0);
        valueTag.setTextColor(Color.BLACK);
        valueTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.addView(valueTag);

        tableLayout.addView(row);
    }

    /**
     * Adds one main title and ten key-value rows; each missing field shows as the hyphen string.
     */
    private void addPatientInfo(JSONObject patient) {
        if (patient != null) {
            addMainTitle(getString(R.string.offline_patient_info));
            addKeyValueRow(getString(R.string.offline_name), patient.optString("name"));
            addKeyValueRow(getString(R.string.offline_sex), patient.optString("sex"));
            addKeyValueRow(getString(R.string.offline_birthday), patient.optString("birthday"));
            addKeyValueRow(getString(R.string.offline_zip), patient.optString("zip"));
            addKeyValueRow(getString(R.string.offline_address), patient.optString("address"));
            addKeyValueRow(getString(R.string.offline_tel), patient.optString("tel"));
            addKeyValueRow(getString(R.string.offline_emergency), patient.optString("emergency"));
            addKeyValueRow(getString(R.string.offline_blood_type), patient.optString("blood_type"));
            addKeyValueRow(getString(R.string.offline_weight), patient.optString("weight"));
            addKeyValueRow(getString(R.string.offline_name_kana), patient.optString("name_kana"));
        }
    }

    /**
     * The section title is repeated before every topic, so n topics give n titles and 2n value
     * rows.
     */
    private void addPatientTopics(JSONArray topicInfos) {
        if (topicInfos != null) {
            for (int i = 0; i < topicInfos.length(); i++) {
                addSectionTitle(getString(R.string.offline_patient_topics));
                JSONObject topic = topicInfos.optJSONObject(i);
                addKeyValueRow(getString(R.string.offline_topic_type), topic.optString("topic_type"));
                addKeyValueRow(getString(R.string.offline_topic), topic.optString("topic"));
            }
        }
    }

    /**
     * Adds the title and both rows only when the object is present; its fields fall back to the
     * hyphen string like any other value.
     */
    private void addFamilyPharmacist(JSONObject family) {
        if (family != null) {
            addMainTitle(getString(R.string.offline_family_pharmacist));
            addKeyValueRow(getString(R.string.offline_pharmacist_name), family.optString("pharmacist_name"));
            addKeyValueRow(getString(R.string.offline_pharmacy), family.optString("pharmacy"));
        }
    }

    /**
     * One main title per OTC entry, followed by four rows, so three entries give 3 titles and 12
     * rows.
     */
    private void addOtcInfo(JSONArray otcInfos) {
        if (otcInfos != null) {
            for (int i = 0; i < otcInfos.length(); i++) {
                addMainTitle(getString(R.string.offline_otc_info));
                JSONObject otc = otcInfos.optJSONObject(i);
                addKeyValueRow(getString(R.string.offline_medi_name), otc.optString("medi_name"));
                addKeyValueRow(getString(R.string.offline_start_date), otc.optString("start_date"));
                addKeyValueRow(getString(R.string.offline_end_date), otc.optString("end_date"));
                addKeyValueRow(getString(R.string.offline_otc_patient_comment), otc.optString("patient_comment"));
            }
        }
    }

    /**
     * As with OTC entries, each memo gets its own main title and then two rows.
     */
    private void addMemos(JSONArray memos) {
        if (memos != null) {
            for (int i = 0; i < memos.length(); i++) {
                addMainTitle(getString(R.string.offline_memos));
                JSONObject memo = memos.optJSONObject(i);
                addKeyValueRow(getString(R.string.offline_memo), memo.optString("memo"));
                addKeyValueRow(getString(R.string.offline_memo_date), memo.optString("memo_date"));
            }
        }
    }

    /**
     * Walks one prescription in a fixed order: phar_date, phar_info, pharmacist_info, hosp_info
     * and prescr_sub_info, then the prescription-level attention_info,
     * medical_institution_comment, notes and patient_comment_info arrays. A single object gets its
     * section title only when present, and each array repeats its title for every element.
     */
    private void addPrescriptionInfo(JSONObject prescription) {
        if (prescription != null) {
            addMainTitle(getString(R.string.offline_prescr_info));
            JSONObject pharDate = prescription.optJSONObject("phar_date");
            if (pharDate != null) {
                addSectionTitle(getString(R.string.offline_phar_date));
                addKeyValueRow(getString(R.string.offline_date), pharDate.optString("date"));
            }

            JSONObject pharInfo = prescription.optJSONObject("phar_info");
            if (pharInfo != null) {
                addSectionTitle(getString(R.string.offline_phar_info));
                addKeyValueRow(getString(R.string.offline_phar_name), pharInfo.optString("phar_name"));
                addKeyValueRow(getString(R.string.offline_phar_zip), pharInfo.optString("phar_zip"));
                addKeyValueRow(getString(R.string.offline_phar_address), pharInfo.optString("phar_address"));
                addKeyValueRow(getString(R.string.offline_phar_tel), pharInfo.optString("phar_tel"));
            }

            JSONObject pharmacistInfo = prescription.optJSONObject("pharmacist_info");
            if (pharmacistInfo != null) {
                addSectionTitle(getString(R.string.offline_pharmacist_info));
                addKeyValueRow(getString(R.string.offline_pharmacist_kanji_name), pharmacistInfo.optString("pharmacist_kanji_name"));
                addKeyValueRow(getString(R.string.offline_pharmacist_contact), pharmacistInfo.optString("pharmacist_contact"));
            }

            JSONObject hospInfo = prescription.optJSONObject("hosp_info");
            if (hospInfo != null) {
                addSectionTitle(getString(R.string.offline_hosp_info));
                addKeyValueRow(getString(R.string.offline_hosp_name), hospInfo.optString("hosp_name"));
            }

            JSONObject prescrSubInfo = prescription.optJSONObject("prescr_sub_info");
            if (prescrSubInfo != null) {
                addSectionTitle(getString(R.string.offline_prescr_sub_info));

                // hosp_dr_info is nested in prescr_sub_info, so its title follows the
                // prescr_sub_info title.
                JSONObject hospDrInfo = prescrSubInfo.optJSONObject("hosp_dr_info");
                if (hospDrInfo != null) {
                    addSectionTitle(getString(R.string.offline_hosp_dr_info));
                    addKeyValueRow(getString(R.string.offline_dr_name), hospDrInfo.optString("dr_name"));
                    addKeyValueRow(getString(R.string.offline_dr_department), hospDrInfo.optString("dr_department"));
                }

                JSONArray rpInfoArray = prescrSubInfo.optJSONArray("rp_info");
                if (rpInfoArray != null) {
                    for (int k = 0; k < rpInfoArray.length(); k++) {
                        JSONObject rpInfo = rpInfoArray.optJSONObject(k);
                        // rp_info elements that are not JSON objects are skipped and add no rows.
                        if (rpInfo != null) {
                            addSectionTitle(getString(R.string.offline_rp_info));
                            addKeyValueRow(getString(R.string.offline_rp_id), rpInfo.optString("rp_id"));

                            // Inside each rp block the order is: the rp_id row, the medi_info
                            // entries with their supplement and attention lists, dosage_info, then
                            // rp_attention_info.
                            JSONArray mediInfoArray = rpInfo.optJSONArray("medi_info");
                            if (mediInfoArray != null) {
                                for (int k2 = 0; k2 < mediInfoArray.length(); k2++) {
                                    addSectionTitle(getString(R.string.offline_medi_info));
                                    JSONObject mediInfo = mediInfoArray.optJSONObject(k2);
                                    addKeyValueRow(getString(R.string.offline_medi_name), mediInfo.optString("medi_name"));
                                    addKeyValueRow(getString(R.string.offline_quantity), mediInfo.optString("quantity"));
                                    addKeyValueRow(getString(R.string.offline_quantity_unit), mediInfo.optString("quantity_unit"));
                                    addKeyValueRow(getString(R.string.offline_medi_patient_comment), mediInfo.optString("patient_comment"));

                                    JSONArray mediSupplementInfoArray = mediInfo.optJSONArray("medi_supplement_info");
                                    if (mediSupplementInfoArray != null) {
                                        for (int k3 = 0; k3 < mediSupplementInfoArray.length(); k3++) {
                                            // medi_supplement_info and medi_attention_info belong
                                            // to the current medi_info element, so their titles
                                            // sit under that medication's rows.
                                            addSectionTitle(getString(R.string.offline_medi_supplement_info));
                                            JSONObject mediSupplementInfo = mediSupplementInfoArray.optJSONObject(k3);
                                            addKeyValueRow(getString(R.string.offline_medi_supplement), mediSupplementInfo.optString("medi_supplement"));
                                        }
                                    }

                                    JSONArray mediAttentionInfoArray = mediInfo.optJSONArray("medi_attention_info");
                                    if (mediAttentionInfoArray != null) {
                                        for (int k4 = 0; k4 < mediAttentionInfoArray.length(); k4++) {
                                            addSectionTitle(getString(R.string.offline_medi_attention_info));
                                            JSONObject mediAttentionInfo = mediAttentionInfoArray.optJSONObject(k4);
                                            addKeyValueRow(getString(R.string.offline_medi_attention), mediAttentionInfo.optString("medi_attention"));
                                        }
                                    }
                                }
                            }

                            JSONObject dosageInfo = rpInfo.optJSONObject("dosage_info");
                            if (dosageInfo != null) {
                                addSectionTitle(getString(R.string.offline_dosage_info));
                                addKeyValueRow(getString(R.string.offline_direction), dosageInfo.optString("direction"));
                                addKeyValueRow(getString(R.string.offline_prescr_quantity), dosageInfo.optString("prescr_quantity"));
                                addKeyValueRow(getString(R.string.offline_prescr_quantity_unit), dosageInfo.optString("prescr_quantity_unit"));
                                // comment_info is nested in dosage_info and is shown only when
                                // dosage_info exists.
                                JSONArray commentInfoArray = dosageInfo.optJSONArray("comment_info");
                                if (commentInfoArray != null) {
                                    for (int k5 = 0; k5 < commentInfoArray.length(); k5++) {
                                        addSectionTitle(getString(R.string.offline_rp_comment_info));
                                        JSONObject commentInfo = commentInfoArray.optJSONObject(k5);
                                        addKeyValueRow(getString(R.string.offline_rp_comment), commentInfo.optString("rp_comment"));
                                    }
                                }
                            }

                            JSONArray rpAttentionInfoArray = rpInfo.optJSONArray("rp_attention_info");
                            if (rpAttentionInfoArray != null) {
                                for (int k6 = 0; k6 < rpAttentionInfoArray.length(); k6++) {
                                    addSectionTitle(getString(R.string.offline_rp_attention_info));
                                    JSONObject rpAttentionInfo = rpAttentionInfoArray.optJSONObject(k6);
                                    addKeyValueRow(getString(R.string.offline_rp_attention), rpAttentionInfo.optString("rp_comment"));
                                }
                            }
                        }
                    }
                }

            }

            // These arrays are read from the prescription itself, not from prescr_sub_info, so
            // their rows come after all rp blocks.
            JSONArray attentionInfoArray = prescription.optJSONArray("attention_info");
            if (attentionInfoArray != null) {
                for (int k = 0; k < attentionInfoArray.length(); k++) {
                    addSectionTitle(getString(R.string.offline_attention_info));
                    JSONObject attentionInfo = attentionInfoArray.optJSONObject(k);
                    addKeyValueRow(getString(R.string.offline_attention), attentionInfo.optString("attention"));
                }
            }


            // Each institution comment adds one section title and two rows: the comment and its
            // type.
            JSONArray medInstCommentArray = prescription.optJSONArray("medical_institution_comment");
            if (medInstCommentArray != null) {
                for (int k = 0; k < medInstCommentArray.length(); k++) {
                    addSectionTitle(getString(R.string.offline_medical_institution_comment));
                    JSONObject medInstComment = medInstCommentArray.optJSONObject(k);
                    addKeyValueRow(getString(R.string.offline_comment), medInstComment.optString("comment"));
                    addKeyValueRow(getString(R.string.offline_comment_type), medInstComment.optString("comment_type"));
                }
            }

            JSONArray notesArray = prescription.optJSONArray("notes");
            if (notesArray != null) {
                for (int k = 0; k < notesArray.length(); k++) {
                    addSectionTitle(getString(R.string.offline_notes));
                    JSONObject note = notesArray.optJSONObject(k);
                    addKeyValueRow(getString(R.string.offline_note), note.optString("note"));
                }
            }

            JSONArray patientCommentArray = prescription.optJSONArray("patient_comment_info");
            if (patientCommentArray != null) {
                for (int k = 0; k < patientCommentArray.length(); k++) {
                    addSectionTitle(getString(R.string.offline_patient_comment_info));
                    JSONObject patientComment = patientCommentArray.optJSONObject(k);
                    addKeyValueRow(getString(R.string.offline_patient_comment), patientComment.optString("comment"));
                    addKeyValueRow(getString(R.string.offline_patient_comment_date), patientComment.optString("comment_date"));
                }
            }
        }
    }


    /**
     * Adds a plain view as a thin row that is 1 dp high, with the given size as top and bottom
     * margin. At density 2.0, addSpacer(20) gives a 2 px row with 40 px above and below it. The
     * casts truncate, so at density 1.5 the 1 dp height becomes 1 px.
     */
    private void addSpacer(int heightDp) {
        View spacer = new TextView(getContext());
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
        int rowHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, rowHeightPx);
        params.setMargins(0, marginPx, 0, marginPx);
        spacer.setLayoutParams(params);
        tableLayout.addView(spacer, params);
    }
}
