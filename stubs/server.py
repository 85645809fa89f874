#!/usr/bin/env python3
"""Stand-in server for TelnoBex (loopback only). Usage: python3 stubs/server.py PORT

Stands in for three outside services the app talks to:
  1. the video site behind org.schabi.newpipe.extractor (its stand-in is stubs/newpipe): serves
     /catalogue.json (channels, videos, stream file names) plus the media it lists: small MP4s
     (stubs/media), WAV audio tracks, WebVTT subtitles, PNG thumbnails and avatars.
  2. the TelnoBex account backend (AuthApiClient, /api/telnobex/login, register, heartbeat, kids,
     logout). It is a sign-in and licence service, so this stand-in ALWAYS REFUSES: no account, no key.
  3. the update server (UpdateClient, GET /api/telnobex/update?versionCode=N), answered from the
     release files in stubs/releases (<name>.json metadata + the file it names).
"""
import base64, hashlib, io, json, math, os, struct, sys, wave, zlib
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_DIR = os.path.join(HERE, "media")
RELEASES_DIR = os.path.join(HERE, "releases")

# ---------------------------------------------------------------- 1. the video site's catalogue
TOPICS = [  # (word, channel name, tags)
    ("cat", "Cat Corner", ["cats", "kitten", "pets"]),
    ("dog", "Doggo Daily", ["dogs", "puppy", "pets"]),
    ("guitar", "Guitar Lab", ["music", "chords"]),
    ("cooking", "Kitchen Basics", ["recipe", "food"]),
    ("football", "Goal Line", ["soccer", "sports"]),
    ("space", "Orbit Watch", ["rocket", "science"]),
    ("piano", "Piano Hour", ["music", "keys"]),
    ("travel", "Wander Far", ["trip", "city"]),
    ("chess", "Chess Square", ["openings", "strategy"]),
    ("garden", "Green Plot", ["plants", "flowers"]),
]
ADJ = ["funny", "relaxing", "amazing", "quick", "epic", "easy"]
PATTERNS = [  # (title pattern, is a short)
    ("{A} {t} compilation", False), ("{t} tutorial for beginners", False),
    ("{A} {t} moments", False), ("top 10 {t} tips", False),
    ("{t} explained", False), ("{A} {t} #shorts", True),
    ("{t} in 60 seconds #shorts", True), ("{t} review {y}", False),
    ("{A} {t} challenge", False), ("my first {t} vlog", False),
    ("{t} mistakes to avoid", False), ("{t} q&a live replay", False),
]


def _id(seed, n=11):
    return base64.urlsafe_b64encode(hashlib.sha1(seed.encode()).digest()).decode()[:n]


def _num(seed, lo, hi):
    return lo + int(hashlib.md5(seed.encode()).hexdigest()[:8], 16) % (hi - lo + 1)


def build_catalogue():
    channels, videos = [], []
    for ti, (t, cname, tags) in enumerate(TOPICS):
        cid = "UC" + _id("channel-" + t, 22)
        channels.append({"id": cid, "name": cname, "tags": [t] + tags,
                         "subscribers": _num(cid, 900, 4_800_000), "verified": ti % 3 != 2,
                         "videos": len(PATTERNS), "avatar": "/avatar/%s.png" % cid,
                         "description": "Everything about %s." % t})
        for pi, (pat, short) in enumerate(PATTERNS):
            seed = "%s-%d" % (t, pi)
            title = pat.format(A=ADJ[(ti + pi) % len(ADJ)], t=t, y=2024 - pi % 3)
            title = title[0].upper() + title[1:]
            videos.append({
                "id": _id(seed), "title": title, "channel": cid,
                "tags": [t] + tags + (["shorts"] if short else []),
                "duration": _num(seed, 15, 59) if short else _num(seed, 200, 1500),
                "views": _num(seed + "v", 40, 9_000_000),
                "uploaded": (date(2025, 1, 20) - timedelta(days=(ti * 7 + pi * 11) % 700)).isoformat(),
                "ageLimit": 18 if (t == "travel" and pi == 11) else 0,
                "live": False,
            })
    # Interleave topics so broad queries (e.g. "music", "easy") page through mixed channels.
    videos.sort(key=lambda v: (int(hashlib.md5(v["id"].encode()).hexdigest()[:4], 16)))
    return {
        "site": "TelnoBex stand-in video site", "pageSize": 8,
        "channels": channels, "videos": videos,
        "media": {  # file names under /media/<videoId>/
            "video": [{"file": "720p.mp4", "resolution": "720p", "videoOnly": True},
                      {"file": "480p.mp4", "resolution": "480p", "videoOnly": True},
                      {"file": "360p.mp4", "resolution": "360p", "videoOnly": False}],
            "audio": [{"file": "audio-en.wav", "lang": "en", "trackId": "en.4", "trackName": "English",
                       "type": "ORIGINAL", "bitrate": 128000},
                      {"file": "audio-es.wav", "lang": "es", "trackId": "es.3", "trackName": "Spanish",
                       "type": "DUBBED", "bitrate": 96000}],
            "subtitles": [{"file": "en.vtt", "lang": "en", "name": "English", "auto": False, "format": "vtt"},
                          {"file": "en-auto.vtt", "lang": "en", "name": "English", "auto": True, "format": "vtt"},
                          {"file": "fr.vtt", "lang": "fr", "name": "French", "auto": True, "format": "vtt"}],
        },
    }


CATALOGUE = build_catalogue()
VIDEOS = {v["id"]: v for v in CATALOGUE["videos"]}


def wav_bytes(freq, seconds=2, rate=8000):
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate)))
                               for i in range(seconds * rate)))
    return buf.getvalue()


def png_bytes(seed, w, h):
    r, g, b = hashlib.md5(seed.encode()).digest()[:3]
    row = b"\x00" + bytes([r, g, b]) * w
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))


def vtt_bytes(video, name):
    lines = {"en.vtt": ["Welcome to: %s", "Thanks for watching!"],
             "en-auto.vtt": ["welcome to %s", "thanks for watching"],
             "fr.vtt": ["Bienvenue : %s", "Merci d'avoir regarde !"]}[name]
    return ("WEBVTT\n\n00:00:00.000 --> 00:00:01.000\n%s\n\n00:00:01.000 --> 00:00:02.000\n%s\n"
            % (lines[0] % video["title"], lines[1])).encode()


def media_file(vid, name):
    """Bytes and content type of /media/<vid>/<name>, or None."""
    video = VIDEOS.get(vid)
    if video is None:
        return None
    if name in ("360p.mp4", "480p.mp4", "720p.mp4"):
        with open(os.path.join(MEDIA_DIR, name), "rb") as f:
            return f.read(), "video/mp4"
    if name in ("audio-en.wav", "audio-es.wav"):
        return wav_bytes(440 if name == "audio-en.wav" else 660), "audio/wav"
    if name in ("en.vtt", "en-auto.vtt", "fr.vtt"):
        return vtt_bytes(video, name), "text/vtt; charset=utf-8"
    return None

# ---------------------------------------------------------------- 3. the update server


def releases():
    out = []
    for n in sorted(os.listdir(RELEASES_DIR)):
        if n.endswith(".json"):
            with open(os.path.join(RELEASES_DIR, n), encoding="utf-8") as f:
                meta = json.load(f)
            path = os.path.join(RELEASES_DIR, os.path.basename(meta["file"]))
            if os.path.isfile(path):
                out.append((meta, path))
    return sorted(out, key=lambda r: r[0]["versionCode"], reverse=True)


def update_answer(current):
    newer = [(m, p) for m, p in releases() if m["versionCode"] > current]
    if not newer:
        return {"updateAvailable": False, "versionCode": current}
    meta, path = newer[0]
    with open(path, "rb") as f:
        data = f.read()
    return {
        "updateAvailable": True, "versionCode": meta["versionCode"], "versionName": meta["versionName"],
        "releasedOn": meta.get("releasedOn", ""), "mandatory": bool(meta.get("mandatory", False)),
        "downloadUrl": "/api/telnobex/update/download/" + os.path.basename(path),
        "sha256": hashlib.sha256(data).hexdigest(), "sizeBytes": len(data),
        "whatsNew": [{"versionName": m["versionName"], "releasedOn": m.get("releasedOn", ""),
                      "notes": list(m.get("notes", []))} for m, _ in newer],
    }

# ---------------------------------------------------------------- HTTP


class Handler(BaseHTTPRequestHandler):
    server_version = "TelnoBexStandIn/1"

    def log_message(self, fmt, *args):
        sys.stderr.write("stand-in: %s\n" % (fmt % args))

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def read_body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        u = urlparse(self.path)
        parts = [p for p in u.path.split("/") if p]
        q = parse_qs(u.query)
        if u.path == "/catalogue.json":
            return self.send(200, CATALOGUE)
        if len(parts) == 3 and parts[0] == "media":
            found = media_file(parts[1], parts[2])
            return self.send(200, *found) if found else self.send(404, {"error": "no such media"})
        if len(parts) == 2 and parts[0] in ("thumb", "avatar") and parts[1].endswith(".png"):
            h = max(8, min(720, int((q.get("h") or q.get("s") or ["90"])[0] or 90)))
            w = h if parts[0] == "avatar" else h * 16 // 9
            return self.send(200, png_bytes(parts[1], w, h), "image/png")
        if u.path == "/api/telnobex/update":
            try:
                current = int(q.get("versionCode", ["0"])[0])
            except ValueError:
                return self.send(400, {"error": "versionCode must be a number"})
            return self.send(200, update_answer(current))
        if len(parts) == 5 and u.path.startswith("/api/telnobex/update/download/"):
            for meta, path in releases():
                if os.path.basename(path) == parts[4]:
                    with open(path, "rb") as f:
                        return self.send(200, f.read(), "application/vnd.android.package-archive")
            return self.send(404, {"error": "no such release"})
        if u.path == "/api/telnobex/kids":
            return self.send(403, {"ok": False, "error": "This account server accepts no accounts."})
        return self.send(404, {"error": "not found"})

    def do_POST(self):
        self.read_body()
        p = urlparse(self.path).path
        if p == "/api/telnobex/login":
            return self.send(403, {"ok": False, "error": "Sign-in is not available: this server accepts no accounts."})
        if p == "/api/telnobex/register":
            return self.send(403, {"ok": False, "error": "Registration is closed: this server accepts no accounts."})
        if p == "/api/telnobex/heartbeat":
            # Never grants access: every session counts as expired.
            return self.send(200, {"ok": False, "available": False, "status": "expired",
                                   "error": "This server verifies no accounts."})
        if p == "/api/telnobex/kids":
            return self.send(403, {"ok": False, "error": "Kids mode can't be changed: this server accepts no accounts."})
        if p == "/api/telnobex/logout":
            return self.send(200, {"ok": True})
        return self.send(404, {"error": "not found"})


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: python3 server.py PORT")
    srv = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    srv.daemon_threads = True
    print("stand-in server on http://127.0.0.1:%d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
