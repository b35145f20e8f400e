// The native core "cross" of MainActivity. start(path) renders the home page and asks for the
// contract until it is accepted; AppJsonCpp(json) answers the page's commands. Values are kept as
// one JSON object in the file that the activity's getInfos(String) names.
#include <jni.h>

#include <codecvt>
#include <fstream>
#include <locale>
#include <string>

#include <nlohmann/json.hpp>

using json = nlohmann::json;

namespace {

// The page's script has no line comments and ends each statement with ';', since render drops
// every newline.
const char *HOME_PAGE = R"page(<!DOCTYPE html>
<html dir="rtl" lang="ar"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<style>body{font-family:sans-serif;margin:12px;color:#0D3311;background:#FFFFFF}input,button{font-size:16px;margin:4px 0;padding:8px;width:100%;box-sizing:border-box}button{color:#FFFFFF;background:#1B5E20;border:0;border-radius:4px}pre{direction:ltr;white-space:pre-wrap;background:#EEEEEE;padding:8px}</style>
</head><body>
<h2>البحث</h2>
<input id="text" placeholder="نص البحث">
<button onclick="send({fct:'search',text:field('text')})">بحث</button>
<h2>حفظ قيمة</h2>
<input id="key" placeholder="المفتاح">
<input id="value" placeholder="القيمة">
<button onclick="send({fct:'setValue',key:field('key'),value:field('value')})">حفظ</button>
<pre id="answer"></pre>
<h2>تواصل معنا</h2>
<p>رمز المستخدم: <span id="code"></span></p>
<button onclick="App.openGmail(code)">البريد الالكتروني</button>
<button onclick="App.openWhatsapp(code)">واتساب</button>
<button onclick="App.openTel()">اتصال</button>
<button onclick="App.openFacebook('')">فيسبوك</button>
<button onclick="App.openlink('https://play.google.com/store/apps/details?id=com.Selvolor.haraka','')">صفحة التطبيق</button>
<button onclick="App.rate()">قيم التطبيق</button>
<script>
var code=%CODE%;
document.getElementById('code').textContent=code;
function field(id){return document.getElementById(id).value;}
function send(command){var answer=App.Json(JSON.stringify(command));App.evalJsInsideHtml("document.getElementById('answer').textContent="+JSON.stringify(answer)+";");}
</script>
</body></html>
)page";

std::wstring_convert<std::codecvt_utf8_utf16<char16_t>, char16_t> utf8;

std::string toString(JNIEnv *env, jstring str) {
    if (str == nullptr) return "";
    const jchar *chars = env->GetStringChars(str, nullptr);
    std::u16string text(reinterpret_cast<const char16_t *>(chars), env->GetStringLength(str));
    env->ReleaseStringChars(str, chars);
    return utf8.to_bytes(text);
}

jstring toJava(JNIEnv *env, const std::string &str) {
    std::u16string text = utf8.from_bytes(str);
    return env->NewString(reinterpret_cast<const jchar *>(text.data()), static_cast<jsize>(text.size()));
}

// Calls one of the activity's String(String) methods.
std::string callJava(JNIEnv *env, jobject activity, const char *method, const std::string &arg) {
    jclass cls = env->GetObjectClass(activity);
    jmethodID id = env->GetMethodID(cls, method, "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jarg = toJava(env, arg);
    auto ret = static_cast<jstring>(env->CallObjectMethod(activity, id, jarg));
    env->DeleteLocalRef(jarg);
    env->DeleteLocalRef(cls);
    std::string text = toString(env, ret);
    env->DeleteLocalRef(ret);
    return text;
}

// Everything that the activity takes as text goes base64-encoded, by its own encodeBase64.
std::string callEncoded(JNIEnv *env, jobject activity, const char *method, const std::string &arg) {
    return callJava(env, activity, method, callJava(env, activity, "encodeBase64", arg));
}

json loadValues(JNIEnv *env, jobject activity) {
    std::ifstream in(callJava(env, activity, "getInfos", ""));
    json values = json::parse(in, nullptr, false);
    return values.is_object() ? values : json::object();
}

bool saveValues(JNIEnv *env, jobject activity, const json &values) {
    std::ofstream out(callJava(env, activity, "getInfos", ""));
    out << values.dump();
    out.flush();
    return out.good();
}

}  // namespace

extern "C" JNIEXPORT jstring JNICALL
Java_com_Selvolor_haraka_MainActivity_start(JNIEnv *env, jobject activity, jstring /* path */) {
    std::string page = HOME_PAGE;
    page.replace(page.find("%CODE%"), 6, json(callEncoded(env, activity, "callSystem", "id")).dump());
    callEncoded(env, activity, "render", page);
    if (loadValues(env, activity).value("contract", "") != "yes") {
        callEncoded(env, activity, "evalJs", "App.showContrat();");
    }
    return toJava(env, "");
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_Selvolor_haraka_MainActivity_AppJsonCpp(JNIEnv *env, jobject activity, jstring command) {
    json answer;
    try {
        json request = json::parse(toString(env, command));
        std::string fct = request.at("fct").get<std::string>();
        if (fct == "setValue") {
            std::string key = request.at("key").get<std::string>();
            std::string value = request.at("value").get<std::string>();
            json values = loadValues(env, activity);
            values[key] = value;
            if (saveValues(env, activity, values)) {
                answer = {{"fct", fct}, {"key", key}, {"value", value}};
            } else {
                callEncoded(env, activity, "callSystem", "espcaeInsuff");
                answer = {{"error", "storage"}};
            }
        } else if (fct == "search") {
            std::string text = request.at("text").get<std::string>();
            json values = loadValues(env, activity);
            json found = json::object();
            for (auto &[key, value] : values.items()) {
                if (key.find(text) != std::string::npos || value.get<std::string>().find(text) != std::string::npos) {
                    found[key] = value;
                }
            }
            answer = {{"fct", fct}, {"results", found}};
        } else {
            answer = {{"error", "unknown fct: " + fct}};
        }
    } catch (const std::exception &e) {
        answer = {{"error", e.what()}};
    }
    return toJava(env, answer.dump());
}
