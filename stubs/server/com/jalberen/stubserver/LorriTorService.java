/*
 * Stand-in for the recognition service of the com.lorritor face and ID check SDK, which can't be
 * had here. It answers, under /api/ on MerchantServer's server (the SDK's ApiClient finds it through
 * jft.baseUrl, as the app does), the calls of the flow that LorriTorStarter starts:
 * api/upload (a picture; the answer's "text" names it), api/idcard/front/<version> and
 * api/idcard/back/<version> (the named pictures read as the Baidu OCR stand-in reads an ID card:
 * the lines the picture carries), api/living/photo (the session's live face), api/compare/face and
 * api/authenticate, each followed by /pub_key/<merchant key>. A front read opens a session (its
 * bizId) with the card's portrait, the right third of the front picture where the card prints it,
 * and keeps the person (name and portrait by ID number) for the verify call. Faces are compared by
 * their pictures. Answers: {"result": {"success", "message", "errorcode"}, "data": {...}}.
 */
package com.jalberen.stubserver;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class LorriTorService implements HttpHandler {
    static final String NOT_READ = "700001", NO_PICTURE = "700003", NO_SUCH_PERSON = "500001", FACE_DIFFERS = "600001";

    /** A refused call: its code and message go back in the answer's result. */
    private static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Per session: its photos by the SDK's imgType, "0" the ID card's portrait, "1" the live face. */
    private final Map<String, Map<String, BufferedImage>> sessions = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, BufferedImage> portraits = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Matcher call = Pattern.compile("/api/(.+)/pub_key/[^/]*").matcher(exchange.getRequestURI().getPath());
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonObject answer = new JsonObject(), result = new JsonObject();
        try {
            JsonObject data = call.matches() ? answer(call.group(1), body, exchange.getRequestHeaders().getFirst("header")) : null;
            if (data == null) {
                MerchantServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            result.addProperty("success", "true");
            result.addProperty("message", "成功");
            answer.add("data", data);
        } catch (Refusal refusal) {
            result.addProperty("success", "false");
            result.addProperty("message", refusal.getMessage());
            result.addProperty("errorcode", refusal.code);
        }
        answer.add("result", result);
        MerchantServer.reply(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String call, byte[] body, String header) {
        if (call.equals("upload")) {
            picture(body);
            String id = UUID.randomUUID().toString();
            uploads.put(id, body);
            return object("text", id);
        } else if (call.equals("living/photo")) {
            BufferedImage face = picture(body);
            session(text(JsonParser.parseString(header).getAsJsonObject(), "session_id")).put("1", face);
            return new JsonObject();
        } else if (!call.matches("idcard/(front|back)/\\w+|compare/face|authenticate")) {
            return null;
        }
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String bizId = text(request.getAsJsonObject("settings"), "bizId");
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : request.getAsJsonObject("body");
        if (call.startsWith("idcard/front/")) {
            IDCardResult card = OCR.idCard(lines(upload(params, "frontText")), false);
            if (card.getName() == null || card.getIdNumber() == null) throw new Refusal(NOT_READ, "未能识别身份证信息，请重新拍摄");
            BufferedImage front = picture(upload(params, "portraitText"));
            BufferedImage portrait = front.getSubimage(front.getWidth() * 2 / 3, 0, front.getWidth() - front.getWidth() * 2 / 3, front.getHeight());
            String session = UUID.randomUUID().toString(), number = words(card.getIdNumber());
            session(session).put("0", portrait);
            names.put(number, words(card.getName()));
            portraits.put(number, portrait);
            return object("bizId", session, "name", words(card.getName()), "idNumber", number,
                    "nation", words(card.getEthnic()), "address", words(card.getAddress()));
        } else if (call.startsWith("idcard/back/")) {
            IDCardResult card = OCR.idCard(lines(upload(params, "cardBackText")), true);
            if (card.getIssueAuthority() == null || card.getExpiryDate() == null) throw new Refusal(NOT_READ, "未能识别身份证信息，请重新拍摄");
            return object("issuingAuthority", words(card.getIssueAuthority()),
                    "validDate", words(card.getSignDate()) + "-" + words(card.getExpiryDate()));
        } else if (call.equals("authenticate")) {
            BufferedImage face = photo(bizId, params.getAsJsonObject("compare"));
            String number = text(params, "idNo");
            if (!names.containsKey(number) || !names.get(number).equals(text(params, "name"))) {
                throw new Refusal(NO_SUCH_PERSON, "姓名与身份证号码不一致");
            }
            return sameFace(portraits.get(number), face);
        }
        return sameFace(photo(bizId, params.getAsJsonObject("photo1")), photo(bizId, params.getAsJsonObject("photo2")));
    }

    private Map<String, BufferedImage> session(String id) {
        return sessions.computeIfAbsent(id, key -> new HashMap<>());
    }

    /** The uploaded picture that the request names in {@code key}. */
    private byte[] upload(JsonObject params, String key) {
        byte[] picture = uploads.get(text(params, key));
        if (picture == null) throw new Refusal(NO_PICTURE, "图片缺失或无法读取");
        return picture;
    }

    /** A photo of the session (sourceType "0"), by its imgType. */
    private BufferedImage photo(String session, JsonObject item) {
        Map<String, BufferedImage> photos = sessions.get(session);
        BufferedImage photo = photos != null && item != null && "0".equals(text(item, "sourceType")) ? photos.get(text(item, "imgType")) : null;
        if (photo == null) throw new Refusal(NO_PICTURE, "图片缺失或无法读取");
        return photo;
    }

    /**
     * The lines the picture carries, as the Baidu OCR stand-in reads them; the SDK sends pictures
     * re-encoded from a bitmap, which loses them, so such a picture carries them in a QR code.
     */
    private static String lines(byte[] bytes) {
        BufferedImage image = picture(bytes);
        String text = OCR.carriedText(bytes);
        if (!text.isEmpty()) return text;
        int width = image.getWidth(), height = image.getHeight();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, image.getRGB(0, 0, width, height, null, 0, width))));
        try {
            return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText() + "\n";
        } catch (ReaderException e) {
            return "";
        }
    }

    private static BufferedImage picture(byte[] bytes) {
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
            if (picture != null) return picture;
        } catch (IOException e) {
            // unreadable, as below
        }
        throw new Refusal(NO_PICTURE, "图片缺失或无法读取");
    }

    /** One face when the pictures' 8x8 grids of mean colours differ by less than 16 a channel on average. */
    private static JsonObject sameFace(BufferedImage first, BufferedImage second) {
        long[] a = grid(first), b = grid(second);
        long difference = 0;
        for (int i = 0; i < a.length; i++) difference += Math.abs(a[i] - b[i]);
        difference /= a.length;
        if (difference >= 16) throw new Refusal(FACE_DIFFERS, "人脸比对不通过");
        return object("score", String.valueOf(100 - difference * 100 / 255));
    }

    private static long[] grid(BufferedImage picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        long[] means = new long[8 * 8 * 3], pixels = new long[8 * 8];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = y * 8 / height * 8 + x * 8 / width, rgb = picture.getRGB(x, y);
                means[3 * cell] += rgb >> 16 & 0xFF;
                means[3 * cell + 1] += rgb >> 8 & 0xFF;
                means[3 * cell + 2] += rgb & 0xFF;
                pixels[cell]++;
            }
        }
        for (int i = 0; i < means.length; i++) means[i] /= Math.max(1, pixels[i / 3]);
        return means;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String words(Word word) {
        return word == null ? "" : word.getWords();
    }

    private static JsonObject object(String... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) object.addProperty(pairs[i], pairs[i + 1]);
        return object;
    }
}
