/*
 * Routes Flutter method-channel calls to a Room-backed store: the channel method name picks a
 * handler ("ref_dao" or "translate_dao"), and the "method" argument inside the call picks the
 * operation. Each handler reads its named arguments and stops with NullPointerException from
 * Objects.requireNonNull when one is missing. It then fetches a DAO from the PluginRoomDatabase
 * singleton built from the stored Context and replies through the Result. No state is kept between
 * calls apart from that Context.
 */
package plugin.bridge;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import sync.store.SyncRecord;
import translate.TranslateDao;
import uz.greenwhite.room_plugin.kernel.PluginRoomDatabase;

public class DaoMethodChannelHandler implements MethodChannel.MethodCallHandler {

    /**
     * Used only to obtain the PluginRoomDatabase singleton on each call.
     */
    private final Context context;

    /**
     * Package-private, so only code in plugin.bridge can create the handler.
     */
    DaoMethodChannelHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // The constant is on the left of equals, so a null method name falls through to
        // notImplemented instead of throwing.
        if ("ref_dao".equals(call.method)) {
            RefDaoHandler.handle(this.context, call, result);

        } else if ("translate_dao".equals(call.method)) {
            TranslateDaoHandler.handle(this.context, call, result);

        } else {
            result.notImplemented();
        }
    }


    // ref_dao
    static class RefDaoHandler {
        public static void handle(Context context, MethodCall call, MethodChannel.Result result) {

            // A missing "method" argument leaves this null, and switching on a null String throws
            // NullPointerException before any case is tried.
            String method = call.argument("method");
            switch (method) {

                case "load_with_code": {
                    String code = call.argument("code");
                    Objects.requireNonNull(code, "ref_dao load code is required");


                    // Whole records come back from the DAO, but only their value strings are sent,
                    // so the Dart side receives a plain list of strings.
                    List<SyncRecord> syncRecords = PluginRoomDatabase.Companion.getInstance(context).getPrefDao().loadAll(code);

                    // Presized to the record count, since exactly one value is added per record.
                    List<String> values = new ArrayList<>(syncRecords.size());
                    for (SyncRecord item : syncRecords) {
                        values.add(item.getValue());
                    }
                    // No matching rows gives an empty list. Values keep the order loadAll
                    // returns them in.
                    result.success(values);
                    break;
                }

                case "load": {
                    String serverId = call.argument("server_id");
                    Objects.requireNonNull(serverId, "ref_dao load server_id is required");

                    String code = call.argument("code");
                    Objects.requireNonNull(code, "ref_dao load code is required");


                    SyncRecord syncRecord = PluginRoomDatabase.Companion.getInstance(context).getPrefDao().load(serverId, code);
                    // An absent row is answered with an empty string rather than null, so the
                    // caller cannot tell it apart from a stored empty value.
                    if (syncRecord == null) {
                        result.success("");
                    } else {
                        result.success(syncRecord.getValue());
                    }
                    break;
                }

                case "save": {
                    String serverId = call.argument("server_id");
                    Objects.requireNonNull(serverId, "ref_dao load server_id is required");

                    String code = call.argument("code");
                    Objects.requireNonNull(code, "ref_dao load code is required");

                    String value = call.argument("value");
                    Objects.requireNonNull(value, "ref_dao load code is required");

                    // The record is built from all three arguments and passed with false as the
                    // second saveAndNotify argument; "S" is the fixed acknowledgement returned
                    // once the call completes.
                    PluginRoomDatabase.Companion.getInstance(context).getPrefDao().saveAndNotify(SyncRecord.create(serverId, code, value), false);
                    result.success("S");
                    break;
                }

                // Any other operation name is reported back as not implemented.
                default: {
                    result.notImplemented();
                }
            }
        }
    }

    // translate_dao
    static class TranslateDaoHandler {
        public static void handle(Context context, MethodCall call, MethodChannel.Result result) {

            String method = call.argument("method");
            switch (method) {
                case "save_all": {
                    String langCode = call.argument("lang_code");
                    Objects.requireNonNull(langCode, "translate_dao load lang_code is required");

                    Map<String, Object> translateMap = call.argument("translate_list");
                    Objects.requireNonNull(translateMap, "translate_dao load translate_list is required");

                    // Only the part before the first underscore is kept, for example "en_US"
                    // becomes "en", so translations are stored under the bare language code.
                    if (langCode.contains("_")) {
                        langCode = langCode.split("_")[0];
                    }

                    TranslateDao translateDao = PluginRoomDatabase.Companion.getInstance(context).getTranslateDao();
                    // Each entry is saved with its own DAO call; the key is passed as-is and the
                    // value is converted with toString(), so non-string values from Dart are
                    // stored as their text form and a null value throws.
                    for (Map.Entry<String, Object> entry : translateMap.entrySet()) {
                        translateDao.save(entry.getKey(), langCode, entry.getValue().toString());
                    }
                    // An empty map is the success reply once every entry has been saved.
                    result.success(new HashMap<>());
                    break;
                }

                case "load_all": {
                    result.success("S");
                    break;
                }

                default: {
                    result.notImplemented();
                }
            }
        }
    }
}
