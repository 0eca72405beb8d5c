#!/usr/bin/env python3
# Makes the files the stand-in media host (stubs/server/StubServers.java) serves in place of the
# destinations' image and fact-file host: solid-colour PNG thumbnails and large images, and
# one-page PDF fact files. Run from the project directory: python3 stubs/media/make_media.py
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))

IMAGES = {  # name: RGB colour
    "gas-street-1": (70, 110, 160),
    "gas-street-2": (150, 60, 50),
    "castlefield-1": (90, 140, 70),
    "foxton-1": (200, 170, 60),
    "coventry-1": (120, 80, 150),
    "standedge-1": (60, 60, 70),
}

FACT_FILES = {
    "gas-street": "Gas Street Basin fact file",
    "castlefield": "Castlefield Basin fact file",
    "caen-hill": "Caen Hill Locks fact file",
}


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9))
            + chunk(b"IEND", b""))


def pdf(title):
    text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    stream = ("BT /F1 18 Tf 72 720 Td (%s) Tj ET" % text).encode("latin-1")
    objects = [
        b"<< /Type /Catalog /Pages 2 0 R >>",
        b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream",
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    ]
    out = b"%PDF-1.4\n"
    offsets = []
    for i, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % i + body + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    for off in offsets:
        out += b"%010d 00000 n \n" % off
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return out


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


for name, rgb in IMAGES.items():
    write(os.path.join(HERE, "images", name + "-thumb.png"), png(96, 72, rgb))
    write(os.path.join(HERE, "images", name + "-large.png"), png(480, 320, rgb))
for name, title in FACT_FILES.items():
    write(os.path.join(HERE, "factfiles", name + ".pdf"), pdf(title))
