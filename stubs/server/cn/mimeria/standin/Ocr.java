// The stand-in's picture reading in place of an OCR service: it reads the text a PNG carries in its tEXt chunks (a
// picture without text yields nothing), and each reading uses one of the company's OCR quota, which only a setup
// call grants (the quota is bought).
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ocr {
    private final Map<Object, Integer> balance = new HashMap<>();
    private final Accounts accounts;

    Ocr(Backend backend) {
        accounts = backend.accounts;
        backend.signedIn("/api/ocr/check", call -> left(call) > 0 ? ok("", String.valueOf(left(call)))
                : new Backend.Reply(-3, "图片识别次数已用完，请充值后使用", null));
    }

    private int left(Backend.Call call) {
        return balance.getOrDefault(call.staff.get("company_id"), 0);
    }

    /** The lines of text in the picture sent as this part, using one reading; null when the quota is used up. */
    List<String> read(Backend.Call call, String part) {
        if (left(call) <= 0) return null;
        balance.put(call.staff.get("company_id"), left(call) - 1);
        List<String> lines = new ArrayList<>();
        byte[] png = call.files.get(part);
        if (png == null || png.length < 8) return lines;
        ByteBuffer in = ByteBuffer.wrap(png, 8, png.length - 8);
        while (in.remaining() >= 12) {
            int length = in.getInt();
            byte[] type = new byte[4];
            in.get(type);
            if (length < 0 || length > in.remaining() - 4) break;
            byte[] data = new byte[length];
            in.get(data);
            in.getInt();
            if (new String(type, StandardCharsets.ISO_8859_1).equals("tEXt")) {
                String text = new String(data, StandardCharsets.UTF_8);
                for (String line : text.substring(text.indexOf('\0') + 1).split("\n")) {
                    if (!line.trim().isEmpty()) lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    public int balance(String companyId) {
        return balance.getOrDefault(companyId, 0);
    }

    // Setup call for tests and tries: the quota a company bought.

    public void setBalance(String companyId, int readings) {
        synchronized (accounts) {
            balance.put(companyId, readings);
        }
    }
}
