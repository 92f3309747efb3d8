package com.bumptech.glide.gifdecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import xin.sparkle.wechatlite.common.Callback;

class GifRawWriter {
    /**
     * Little-endian 16-bit value: 300 is written as 0x2C, 0x01; bits above 16 are dropped.
     */
    static void writeShort(int value, OutputStream stream) throws IOException {
        stream.write(value & 0xFF);
        stream.write((value >> 8) & 0xFF);
    }

    /**
     * Only the low byte of each char is written, so only ASCII text comes out unchanged.
     */
    static void writeString(String value, OutputStream stream) throws IOException {
        for (int index = 0; index < value.length(); index++) {
            stream.write((byte) value.charAt(index));
        }
    }

    static class Encoder {
        GifHeader header;
        OutputStream out;
        ByteBuffer rawData;

        Encoder(OutputStream outStream, GifHeader gifHeader, ByteBuffer frameBuffer) {
            out = outStream;
            header = gifHeader;
            rawData = frameBuffer;
        }

        // default progress callback, ignores the progress
        private static void ignoreProgress(Integer value) {
        }

        void writeFrame(GifFrame frame, OutputStream stream) throws IOException {
            writeGraphicControl(frame, stream);
            writeImage(frame, stream);
        }

        void writeHeader(GifHeader gifHeader, OutputStream stream) throws IOException {
            writeString("GIF89a", stream);
            writeShort(gifHeader.width, stream); // screen width
            writeShort(gifHeader.height, stream); // screen height
            // The size field is log2(entries) - 1, e.g. 256 entries gives 7; 0x70 sets color
            // resolution to 7.
            int flag = 0
// first bit: global color table flag
                    | (gifHeader.gctFlag ? 1 : 0) << 7
// 1 - 3 BIT: color resolution
                    | 0x70
// 4 BIT: sort flag
                    | 0
// 5 - 7 BIT: global color table size
                    | (int) (Math.log(gifHeader.gctSize) / Math.log(2) - 1);

            stream.write(flag & 0xFF);
            // background color index
            stream.write(gifHeader.bgIndex);
            // pixel aspect ratio
            stream.write(gifHeader.pixelAspect);
            // Returning here also skips the NETSCAPE looping block, so files without a global
            // table carry no loop extension.
            if (!gifHeader.gctFlag) return;
            // global color table
            for (int index = 0; index < gifHeader.gctSize; index++) {
                int argb = gifHeader.gct[index];
                stream.write((argb & 0xFF0000) >> 16);
                stream.write((argb & 0xFF00) >> 8);
                stream.write((argb & 0xFF));
            }
            // extension flag
            stream.write(0x21);
            // identifier: application extension
            stream.write(0xFF);
            // application extension block size
            stream.write(0xB);
            // NETSCAPE, authentication code
            writeString("NETSCAPE2.0", stream);

            // Sub-block of length 3: the byte 1 and a 16-bit loop count, closed by the zero byte
            // below.
            stream.write(3);
            // loop code
            stream.write(1);
            // loop times: 0, always loop
            writeShort(0, stream);

            stream.write(0);
        }

        // 0x3B(;)
        void writeTrailer(OutputStream stream) throws IOException {
            try {
                // Later frame writes hit a null buffer; the stream is closed even if the trailer
                // write throws.
                rawData = null;
                stream.write(0x3B);
            } finally {
                stream.close();
            }
        }

        void write(Callback<Integer> progress) throws IOException {
            if (progress == null) {
                progress = value -> ignoreProgress(value);
            }
            // Order is fixed: header, then per frame the control extension and image, then the
            // trailer that closes the stream. Progress runs from 1 to the frame count.
            writeHeader(header, out);
            for (int index = 0; index < header.getNumFrames(); index++) {
                writeFrame(header.frames.get(index), out);
                progress.call(index + 1);
            }
            writeTrailer(out);
        }

        void writeGraphicControl(GifFrame frame, OutputStream stream) throws IOException {
            stream.write(0x21);
            stream.write(0xF9);
            // len
            stream.write(4);

            // The shift by 2 puts disposal into bits 2-4; the transparency flag sits in bit 0.
            int flag = 0
// 0-2 BIT: reserved
                    | 0
// 3-5 BIT: disposal method, (0 - 没有指定, 1 - 不处置, 2: 恢复背景色, 3 - 返回前一帧)
                    | (frame.dispose << 2)
// 6 BIT: user input
                    | 0
// 7 BIT: transparent color flag
                    | (frame.transparency ? 1 : 0);

            stream.write(flag & 0xFF);

            // The delay is stored in hundredths of a second: 120 ms becomes 12, and anything under
            // 10 becomes 1.
            writeShort(frame.delay < 10 ? 1 : frame.delay / 10, stream);
            // transparent color index
            stream.write(frame.transIndex);
            // end
            stream.write(0);
        }

        void writeImage(GifFrame frame, OutputStream stream) throws IOException {
            writeString(",", stream);
            writeShort(frame.ix, stream); // offset left
            writeShort(frame.iy, stream); // offset top
            writeShort(frame.iw, stream); // width
            writeShort(frame.ih, stream); // height
            int localColorTableFlag = frame.lct != null && frame.lct.length != 0 ? 1 : 0;
            // With no local table Math.log(0) is -Infinity, the cast gives Integer.MIN_VALUE,
            // whose low byte is 0, so the & 0xFF leaves the size bits clear.
            int index = 0
// 1st - 3rd BIT: size of local color table
                    | ((int) (Math.log(frame.lct != null ? frame.lct.length : 0) / Math.log(2) - 1))
// 4th - 5th BIT, reserved
                    | 0
// 6th BIT: sort flag, 0(not sorted)
                    | 0
// 7th BIT: interlace flag
                    | ((frame.interlace ? 1 : 0) << 6)
// 8th BIT: local color table flag
                    | (localColorTableFlag << 7);
            stream.write(index & 0xFF);
            if (localColorTableFlag != 0) {
                for (int argb : frame.lct) {
                    stream.write((argb & 0xFF0000) >> 16);
                    stream.write((argb & 0xFF00) >> 8);
                    stream.write(argb & 0xFF);
                }
            }
            int position = frame.bufferFrameStart;

            // frame.bufferFrameStart is an offset into the raw data from which this frame's image bytes are
            // copied.
            rawData.position(position);

            // The first byte copied is the LZW minimum code size; sub-blocks follow, each a length
            // byte and that many bytes.
            stream.write(rawData.get() & 0xFF);
            do {
                int blockSize = rawData.get() & 0xFF;
                stream.write(blockSize);
                int bufferPos = rawData.position();
                // Math.min keeps the read within the buffer limit.
                byte[] imgData = new byte[Math.min(bufferPos + blockSize, rawData.limit()) - bufferPos];
                rawData.get(imgData);

                stream.write(imgData);
                // The zero-length block is written before stopping, so the block terminator is
                // kept.
                if (blockSize == 0) {
                    break;
                }
            } while (true);
        }
    }
}
