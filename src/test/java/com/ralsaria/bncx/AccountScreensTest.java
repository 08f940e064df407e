/*
 * End-to-end tests of the account lists and forms. Each opens its screen from the main screen and
 * waits for asynchronous loads. It finds rows by their text with position and shows, and compares
 * the displayed text with seed data. The form tests check that a submission lands in the server's
 * records, or that a refusal leaves them unchanged. The history test drives LoadListView's paging
 * through swipeUp, including the stop after the last page and a fresh start after a category
 * change.
 */
package com.ralsaria.bncx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.MoreEvaluateListActivity;
import com.ralsaria.bncx.activity.MoreHistoryOrderListActivity;
import com.ralsaria.bncx.activity.MoreInformSuggestCommonActivity;
import com.ralsaria.bncx.activity.MoreNotifyListActivity;
import com.ralsaria.bncx.activity.NotifyInfoActivity;
import com.ralsaria.bncx.activity.OrderDetailsActivity;
import com.ralsaria.bncx.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account screens' lists and forms: history, evaluations, notices, suggestion, lost items. */
public class AccountScreensTest extends AccountScreensBase {

    @Test
    public void orderHistoryByCategoryPagedAsTheListScrolls() {
        mainAndTap(R.id.act_listen_me_history);
        MoreHistoryOrderListActivity history = opened(MoreHistoryOrderListActivity.class);
        // the tabs come from sys_category_set "0:全部,1:出租车,2:专车": "全部" has none
        assertEquals("出租车", text(history, R.id.act_history_category1));
        assertEquals("专车", text(history, R.id.act_history_category2));
        assertEquals(View.GONE, history.findViewById(R.id.act_history_category3).getVisibility());
        ListView list = history.findViewById(R.id.act_history_order_listview);
        waitFor("page 1", () -> rows(list) == 10); // a page holds ten; the seed has eleven taxi orders
        assertFalse(shows(list, R.id.item_history_order_time, "2024-05-01 10:30:20"));
        // Dragging past the end makes the list ask for page 2, which holds the eleventh taxi
        // order.
        swipeUp(list);
        waitFor("page 2", () -> shows(list, R.id.item_history_order_time, "2024-05-01 10:30:20"));
        View paid = row(list, position(list, R.id.item_history_order_time, "2024-05-01 10:30:20")); // order 1
        // The pay line is price, paid label and pay method in parentheses.
        assertEquals("￥32.5 " + app.getString(R.string.HistoryOrderListAdapter_yizhifu) + "(" + app.getString(R.string.AppUtils_xianjin) + ")",
                text(paid, R.id.item_history_pay_info));
        assertEquals(app.getString(R.string.HistoryOrderListAdapter_dingdanyiwancheng), text(paid, R.id.item_history_order_state));
        View cancelled = row(list, position(list, R.id.item_history_order_time, "2024-06-09 09:00:20")); // order 11
        assertEquals("￥0.0 " + app.getString(R.string.HistoryOrderListAdapter_weizhifu), text(cancelled, R.id.item_history_pay_info));
        assertEquals(app.getString(R.string.HistoryOrderListAdapter_chengkequxiao), text(cancelled, R.id.item_history_order_state));
        // Once the last page is in, another drag must neither show the loading footer nor add
        // rows.
        int all = rows(list);
        swipeUp(list); // that was the last page: no more is asked for
        assertEquals(View.GONE, list.findViewById(R.id.load_list_footer_layout).getVisibility());
        assertEquals(all, rows(list));

        history.findViewById(R.id.act_history_category2).performClick();
        // Both conditions are needed: fewer rows alone could pass on a half-refreshed list, and
        // the category 2 order alone does not prove the old rows are gone.
        waitFor("category 2", () -> rows(list) < all && shows(list, R.id.item_history_order_time, "2024-06-10 09:00:20"));
        int at = position(list, R.id.item_history_order_time, "2024-06-10 09:00:20"); // order 12
        assertEquals(app.getString(R.string.HistoryOrderListAdapter_zuofeidingdan), text(row(list, at), R.id.item_history_order_state));
        list.performItemClick(row(list, at), at, 0);
        Intent details = started(OrderDetailsActivity.class);
        assertTrue(details.getBooleanExtra("isHistory", false));
        assertEquals(12, ((Order) details.getSerializableExtra("order")).getId());
        // Robolectric does not start the activity from the intent, so the test builds it from the
        // captured intent and runs it through its lifecycle with setup.
        OrderDetailsActivity shown = Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get();
        assertEquals("西城银座", text(shown, R.id.act_order_details_start_tv));
        // A history order's details hide the pay button.
        assertEquals(View.GONE, shown.findViewById(R.id.act_order_details_pay_btn).getVisibility());

        // Switching back starts again at page 1, and paging works once more after the earlier last
        // page.
        history.findViewById(R.id.act_history_category1).performClick(); // a new page 1 pages again
        waitFor("category 1 again", () -> rows(list) == 10);
        swipeUp(list);
        waitFor("its page 2", () -> shows(list, R.id.item_history_order_time, "2024-05-01 10:30:20"));
    }

    @Test
    public void evaluationsListSatisfiedAndUnsatisfiedMarks() {
        mainAndTap(R.id.act_listen_me_evaluate);
        MoreEvaluateListActivity evaluations = opened(MoreEvaluateListActivity.class);
        ListView list = evaluations.findViewById(R.id.act_notify_listview);
        // Waits for a known evaluation number, so the list has loaded before rows are looked up.
        waitFor("evaluations", () -> shows(list, R.id.item_evaluate_no, "BN202405021415002"));
        View good = row(list, position(list, R.id.item_evaluate_no, "BN202405011030001"));
        assertEquals("2024-05-01 11:02:00", text(good, R.id.item_evaluate_time));
        // A satisfied evaluation shows its y mark; an unsatisfied one shows its n mark.
        assertEquals(View.VISIBLE, good.findViewById(R.id.item_evaluate_y).getVisibility());
        View bad = row(list, position(list, R.id.item_evaluate_no, "BN202405021415002"));
        assertEquals(View.VISIBLE, bad.findViewById(R.id.item_evaluate_n).getVisibility());
    }

    @Test
    public void noticeOpensWithTitleTimeAndText() {
        mainAndTap(R.id.act_listen_more_btn, R.id.act_listen_more_notify);
        MoreNotifyListActivity notices = opened(MoreNotifyListActivity.class);
        ListView list = notices.findViewById(R.id.act_notify_listview);
        waitFor("notices", () -> shows(list, R.id.item_notify_title, "系统升级公告"));
        int at = position(list, R.id.item_notify_title, "系统升级公告");
        assertEquals("2024-05-10 18:30:00", text(row(list, at), R.id.item_notify_time));
        list.performItemClick(row(list, at), at, 0);
        NotifyInfoActivity info = opened(NotifyInfoActivity.class);
        assertEquals("系统升级公告", text(info, R.id.act_notify_honor_info_title));
        assertEquals("2024-05-10 18:30:00", text(info, R.id.act_notify_honor_info_time));
        // trim, because the shown content may carry extra whitespace around the seeded text.
        assertEquals("本周六凌晨系统升级，期间暂停派单。", text(info, R.id.act_notify_honor_info_content).trim());
    }

    @Test
    public void suggestionReachesTheServerAndItsAnswerIsShown() {
        mainAndTap(R.id.act_listen_more_btn, R.id.act_listen_more_suggest);
        MoreInformSuggestCommonActivity form = opened(MoreInformSuggestCommonActivity.class);
        // Counted first, so the new proposal is the record at index kept.
        int kept = server.records("proposal").size();
        type(form, "夜间派单", "夜里订单少，希望多派些");
        form.findViewById(R.id.act_inform_suggest_submit_btn).performClick();
        assertEquals(app.getString(R.string.MoreInformSuggestCommonActivity_tijiaochenggong), dialogMessage());
        List<JsonObject> proposals = server.records("proposal");
        assertEquals(kept + 1, proposals.size());
        assertEquals("夜间派单", proposals.get(kept).get("title").getAsString());
        assertEquals("夜里订单少，希望多派些", proposals.get(kept).get("content").getAsString());
        confirm();
        // Confirming the success dialog closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void lostItemWithPickedPhotoUploadsItFirst() throws Exception {
        mainAndTap(R.id.act_listen_more_btn, R.id.act_listen_more_lost);
        MoreInformSuggestCommonActivity form = opened(MoreInformSuggestCommonActivity.class);
        int kept = server.records("lostAndFound").size();
        // Picking shows the photo in the form's image view, which the next line checks.
        pick(form, R.id.act_inform_suggest_img, picture("umbrella.png", 64, 48));
        assertNotNull(((ImageView) form.findViewById(R.id.act_inform_suggest_img)).getDrawable());

        type(form, "黑色雨伞", "后座上的一把黑色长柄雨伞");
        form.findViewById(R.id.act_inform_suggest_submit_btn).performClick();
        assertEquals(app.getString(R.string.MoreInformSuggestCommonActivity_tijiaochenggong), dialogMessage());
        JsonObject lost = server.records("lostAndFound").get(kept);
        assertEquals("黑色雨伞", lost.get("title").getAsString());
        // The stored pic name points to a non-empty file in the upload directory, so the photo was
        // uploaded before the form was saved.
        assertTrue(Files.size(server.uploadDir().resolve(lost.get("pic").getAsString())) > 0);
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        ListenOrderActivity main = mainAndTap(R.id.act_listen_more_btn, R.id.act_listen_more_suggest);
        MoreInformSuggestCommonActivity suggest = opened(MoreInformSuggestCommonActivity.class);
        int proposals = server.records("proposal").size();
        // The empty title is refused at once with a toast, and nothing is sent.
        type(suggest, "", "只有内容");
        suggest.findViewById(R.id.act_inform_suggest_submit_btn).performClick();
        assertEquals(app.getString(R.string.MoreInformSuggestCommonActivity_qingshurubiaoti), ShadowToast.getTextOfLatestToast());
        assertEquals(proposals, server.records("proposal").size());

        // The main screen from the first step is reused, so there is no second login.
        main.findViewById(R.id.act_listen_more_lost).performClick();
        MoreInformSuggestCommonActivity lost = opened(MoreInformSuggestCommonActivity.class);
        int lostItems = server.records("lostAndFound").size();
        pick(lost, R.id.act_inform_suggest_img, picture("wallet.png", 20, 20));
        type(lost, "钱包", "");
        lost.findViewById(R.id.act_inform_suggest_submit_btn).performClick(); // the photo goes first, then the form is checked
        String refused = app.getString(R.string.MoreInformSuggestCommonActivity_qingshurubiaotiyuneirong);
        // The refusal only comes after the photo upload finishes, so the test waits for it.
        waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(lostItems, server.records("lostAndFound").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the refusal closes the progress dialog
    }

    private static void type(Activity form, String title, String content) {
        ((EditText) form.findViewById(R.id.act_inform_suggest_title_et)).setText(title);
        ((EditText) form.findViewById(R.id.act_inform_suggest_content_et)).setText(content);
    }
}
