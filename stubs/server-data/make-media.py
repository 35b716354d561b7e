#!/usr/bin/env python3
# Local stand-in for the app's content server: makes the placeholder media that the JSON records
# in this folder refer to (media/resource, media/video, media/audio, media/fonts, media/stock).
# Only missing files are made. Images are solid-colour PNGs/JPGs/GIFs written by ffmpeg, videos
# are short colour clips, audio is a sine tone, fonts are copied from DejaVu.
# Run: python3 stubs/server-data/make-media.py   (needs /usr/bin/ffmpeg)
import hashlib, json, os, shutil, subprocess, sys

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = os.path.join(HERE, "media")
FONT_DIR = "/usr/share/fonts/truetype/dejavu"


def load(name):
    with open(os.path.join(HERE, name)) as f:
        return json.load(f)["records"]


def colour(name):
    return "0x" + hashlib.md5(name.encode()).hexdigest()[:6]


def ffmpeg(args, out):
    os.makedirs(os.path.dirname(out), exist_ok=True)
    subprocess.run(["ffmpeg", "-hide_banner", "-loglevel", "error", "-y"] + args + [out], check=True)


def image(rel, w=64, h=64):
    out = os.path.join(MEDIA, rel)
    if os.path.exists(out):
        return
    src = ["-f", "lavfi", "-i", "color=c=%s:s=%dx%d:d=1" % (colour(rel), w, h), "-frames:v", "1"]
    if rel.endswith(".gif"):
        src = ["-f", "lavfi", "-i", "color=c=%s:s=%dx%d:d=1:r=2" % (colour(rel), w, h),
               "-vf", "hue=h=t*180"]
    ffmpeg(src, out)


# Crop shapes (catalog 70) are masks: opaque outside the shape, transparent inside it.
MASKS = ["lt(hypot(X-W/2,Y-H/2),W*0.4)",
         "lt(abs(X-W/2)+abs(Y-H/2),W*0.45)",
         "lt(max(abs(X-W/2),abs(Y-H/2)),W*0.35)",
         "lt(hypot((X-W/2)/1.0,(Y-H/2)*1.6),W*0.42)",
         "gt(Y,H*0.15)*lt(Y,H*0.85)*lt(abs(X-W/2),(Y-H*0.15)*0.6)",
         "lt(hypot(X-W/2,Y-H*0.6),W*0.3)+lt(abs(X-W/2),(H*0.6-Y)*0.55)*gt(Y,H*0.1)*lt(Y,H*0.6)"]


def mask(rel, n, w=64, h=64):
    out = os.path.join(MEDIA, rel)
    if os.path.exists(out):
        return
    inside = MASKS[n % len(MASKS)]
    ffmpeg(["-f", "lavfi", "-i", "color=c=white:s=%dx%d:d=1,format=rgba" % (w, h), "-frames:v", "1",
            "-vf", "geq=r=255:g=255:b=255:a='255*(1-gt(%s,0))'" % inside], out)


def video(rel, w=320, h=240, d=2):
    out = os.path.join(MEDIA, rel)
    if os.path.exists(out):
        return
    ffmpeg(["-f", "lavfi", "-i", "color=c=%s:s=%dx%d:d=%d:r=10" % (colour(rel), w, h, d),
            "-c:v", "libx264", "-pix_fmt", "yuv420p", "-crf", "40", "-movflags", "+faststart"], out)


def audio(rel, d=3):
    out = os.path.join(MEDIA, rel)
    if os.path.exists(out):
        return
    freq = 220 + int(hashlib.md5(rel.encode()).hexdigest()[:4], 16) % 660
    ffmpeg(["-f", "lavfi", "-i", "sine=frequency=%d:duration=%d" % (freq, d),
            "-c:a", "libmp3lame", "-b:a", "32k"], out)


def font(name):
    out = os.path.join(MEDIA, "fonts", name)
    src = os.path.join(FONT_DIR, name)
    if os.path.exists(out):
        return
    if not os.path.exists(src):
        print("no source font for", name, file=sys.stderr)
        return
    os.makedirs(os.path.dirname(out), exist_ok=True)
    shutil.copyfile(src, out)


def main():
    for c in load("catalogs.json"):
        image(c["image"])
    for t in load("templates.json"):
        w, h = int(t["width"] / 4), int(t["height"] / 4)
        image("resource/" + t["sample_image"], w, h)
        tj = t["template"]
        if tj.get("frame_json"):
            image("resource/" + tj["frame_json"]["frame_image"], w, h)
        for s in tj.get("sticker_json", []):
            image("resource/" + s["sticker_image"])
        for s in tj.get("image_sticker_json", []):
            image("resource/" + s["image_sticker_image"], 100, 100)
        bg = tj.get("background_json", {}).get("background_image")
        if bg:
            video("video/" + bg)
    for i in load("images.json"):
        if i["catalog_id"] == 70:
            mask(i["image"], i["img_id"] - 7001, i.get("width", 64), i.get("height", 64))
        image(i["image"], i.get("width", 64), i.get("height", 64))
        if i.get("video"):
            video(i["video"], i.get("width", 320), i.get("height", 240))
    corrupted = {c["catalog_id"] for c in load("catalogs.json") if c.get("is_corrupted_catalog")}
    for f in load("fonts.json"):
        if f["catalog_id"] not in corrupted:
            font(f["font_file"])
    for m in load("music.json"):
        audio(m["audio"])
    for s in load("stock_videos.json"):
        image("stock/%s_640x360.jpg" % s["picture_id"], 64, 36)
        for v in s["videos"].values():
            video(v["file"], v["width"], v["height"], s["duration"])
    for a in load("ads.json"):
        image(a["logo"])
        image(a["banner"], 160, 80)
        if a.get("gif"):
            image(a["gif"], 160, 80)
    video("video/tutorial.mp4", 320, 240, 3)


if __name__ == "__main__":
    main()
