#!/usr/bin/python3
"""Writes src/main/resources/12.fn, the 12x12 bitmap font that BitmapFont reads (Screen.largeFont).

Glyphs: printable ASCII plus every non-ASCII character found in the string and char literals of
src/main/java and in the files of src/main/resources (scripts, .tbd tables, ...), drawn once from the
12-pixel bitmaps of Debian's WenQuanYi Zen Hei Sharp. Rerun it whenever scripts, tables or texts change:

    apt-get install -y fonts-wqy-zenhei python3-pil
    /usr/bin/python3 tools/make_font.py

File format (BitmapFont.loadFontFile): s8 width, s8 height, s16 count, then count times
{ u16 char; ceil(w*h/8) bytes }, pixel p = row*w+col in bit p%8 (LSB first) of byte p/8, 1 = ink.
Characters up to 0x7F advance w/2, so ASCII glyphs are drawn into the left half of the cell.
"""
import os
import re
import struct
import sys

from PIL import Image, ImageDraw, ImageFont

W = H = 12
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, "src", "main", "java")
RES = os.path.join(ROOT, "src", "main", "resources")
OUT = os.path.join(RES, "12.fn")
FONT_FILE = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc"
# Files in the resources that hold no text (pictures, music, packs of pictures, the font itself)
MEDIA = (".png", ".jpg", ".jpeg", ".gif", ".bmp", ".mid", ".midi", ".wav", ".mp3", ".amr", ".pak", ".fn")


def java_literals(src):
    """The text of every string and char literal of a Java source, comments skipped."""
    src = re.sub(r"\\u+([0-9a-fA-F]{4})", lambda m: chr(int(m.group(1), 16)), src)
    out = []
    i, n = 0, len(src)
    while i < n:
        c = src[i]
        if src.startswith("//", i):
            i = src.find("\n", i)
            i = n if i < 0 else i
        elif src.startswith("/*", i):
            i = src.find("*/", i + 2)
            i = n if i < 0 else i + 2
        elif c == '"' or c == "'":
            j = i + 1
            while j < n and src[j] != c and src[j] != "\n":
                j += 2 if src[j] == "\\" else 1
            out.append(src[i + 1:j])
            i = j + 1
        else:
            i += 1
    return "".join(out)


def collect_chars():
    chars = set(chr(c) for c in range(0x20, 0x7F))
    for top in (JAVA, RES):
        for dirpath, _, names in os.walk(top):
            for name in names:
                path = os.path.join(dirpath, name)
                if name.lower().endswith(MEDIA):
                    continue
                data = open(path, "rb").read()
                if name.endswith(".java"):
                    text = java_literals(data.decode("utf-8", "replace"))
                else:
                    # scripts are UTF-8 text; tables hold writeUTF strings among binary numbers
                    text = data.decode("utf-8", "ignore")
                for ch in text:
                    if ord(ch) > 0x7F and ord(ch) <= 0xFFFF and not 0xD800 <= ord(ch) <= 0xDFFF \
                            and ch not in "\ufeff\ufffd" and not 0x80 <= ord(ch) <= 0x9F:
                        chars.add(ch)
    return sorted(chars)


def sharp_face():
    for index in range(3):
        font = ImageFont.truetype(FONT_FILE, H, index=index)
        if "Sharp" in font.getname()[0]:
            return font
    raise SystemExit("no WenQuanYi Zen Hei Sharp face in " + FONT_FILE)


def squeeze(cols, width):
    """Narrows a glyph given as columns to width, merging each time the column most like its left one."""
    cols = [list(c) for c in cols]
    while len(cols) > width:
        i = min(range(1, len(cols)),
                key=lambda k: (sum(a != b for a, b in zip(cols[k], cols[k - 1])), abs(k - len(cols) // 2)))
        cols[i - 1] = [a or b for a, b in zip(cols[i - 1], cols[i])]
        del cols[i]
    return cols


def glyph(font, ch, top):
    image = Image.new("1", (2 * W, H), 0)
    draw = ImageDraw.Draw(image)
    draw.fontmode = "1"
    draw.text((0, -top), ch, font=font, fill=1)
    width = W if ord(ch) > 0x7F else W >> 1
    box = image.getbbox()
    right = max(box[2], width) if box else width
    cols = [[image.getpixel((x, y)) != 0 for y in range(H)] for x in range(right)]
    cols = squeeze(cols, width)
    bits = bytearray((W * H + 7) // 8)
    for x, col in enumerate(cols):
        for y, ink in enumerate(col):
            if ink:
                p = y * W + x
                bits[p // 8] |= 1 << (p % 8)
    return bytes(bits)


def main():
    if not os.path.exists(FONT_FILE):
        raise SystemExit("missing " + FONT_FILE + ": apt-get install -y fonts-wqy-zenhei python3-pil")
    font = sharp_face()
    top = font.getbbox("\u56fd")[1]  # the rows above an ideograph's em box
    chars = collect_chars()
    notdef = glyph(font, "\U000f0000", top)
    out = bytearray(struct.pack(">bbh", W, H, len(chars)))
    missing = []
    for ch in chars:
        bits = glyph(font, ch, top)
        if bits == notdef and any(bits):
            missing.append(ch)
        out += struct.pack(">H", ord(ch)) + bits
    with open(OUT, "wb") as f:
        f.write(out)
    print("%s: %d glyphs, %dx%d, %d bytes" % (os.path.relpath(OUT, ROOT), len(chars), W, H, len(out)))
    if missing:
        print("not in the font (drawn as its box): " + "".join(missing), file=sys.stderr)


if __name__ == "__main__":
    main()
