#!/usr/bin/env python3
# Writes the stand-in server's solid-colour PNG placeholders into img/ next to this script.
# Run: python3 stubs/appserver/make_placeholders.py
import os, struct, zlib

def png(w, h, rgb):
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
	row = b"\x00" + bytes(rgb) * w
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))

IMAGES = {
	"app1": (229, 57, 53), "app2": (30, 136, 229), "app3": (67, 160, 71), "app4": (251, 140, 0),
	"app5": (142, 36, 170), "app6": (0, 137, 123), "shot1": (96, 125, 139), "shot2": (121, 85, 72),
	"cat1": (255, 202, 40), "cat2": (236, 64, 122), "cat3": (13, 71, 161), "cat4": (124, 179, 66),
	"user1": (158, 158, 158), "feed1": (0, 172, 193), "feed2": (255, 112, 67), "featured": (57, 73, 171),
}

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "img")
os.makedirs(out, exist_ok=True)
for name, rgb in IMAGES.items():
	w, h = (320, 120) if name == "featured" else (48, 48)
	with open(os.path.join(out, name + ".png"), "wb") as f:
		f.write(png(w, h, rgb))
