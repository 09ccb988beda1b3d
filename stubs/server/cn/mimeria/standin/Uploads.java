// The stand-in's file storage in place of Qiniu: upload tokens for signed-in staff, the form upload the Qiniu SDK
// sends (token, key, file), and the stored files served back under /files/<key>.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Uploads {
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Backend backend;
    /** How long a token lasts, in seconds; below 0 for a server whose clock runs behind the phone's. */
    public long tokenSeconds = 3600;

    Uploads(Backend backend) {
        this.backend = backend;
        backend.signedIn("/api/qiniu/token", call -> ok("", token()));
        backend.signedIn("/api/qiniu/audiotoken", call -> ok("", token()));
        backend.open("/", call -> {
            if (!tokens.contains(call.get("token"))) return Backend.raw(401, Collections.singletonMap("error", "bad token"));
            if (!call.files.containsKey("file")) return Backend.raw(400, Collections.singletonMap("error", "no file"));
            files.put(call.get("key"), call.files.get("file"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("hash", Integer.toHexString(java.util.Arrays.hashCode(call.files.get("file"))));
            reply.put("key", call.get("key"));
            return Backend.raw(200, reply);
        });
    }

    /** A token in Qiniu's form (access key, signature, policy), which the SDK reads before it uploads. */
    private Map<String, Object> token() {
        long expires = System.currentTimeMillis() / 1000 + tokenSeconds;
        String policy = "{\"scope\":\"mimeria\",\"deadline\":" + expires + "}";
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("token", token);
        model.put("expires", expires);
        return model;
    }

    /** Where a stored file is served. */
    String url(String key) {
        return key == null || key.isEmpty() ? "" : backend.address + "/files/" + key;
    }

    byte[] file(String key) {
        return files.get(key);
    }

    /** What was uploaded under this key (null if nothing). */
    public byte[] stored(String key) {
        synchronized (backend.accounts) {
            return files.get(key);
        }
    }
}
