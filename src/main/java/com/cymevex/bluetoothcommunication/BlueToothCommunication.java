/*
 * Talks to a card reader over a pair of Bluetooth byte streams. formatsend wraps each request in a
 * frame: the header FA FB FC FD, a little-endian length, a command flag, the payload, an XOR byte
 * and a trailing BB. putdata writes the frame, and the background ReadThread gathers the answering
 * frame into the shared Response buffer. HD100D_Read resets the shared counters, re-arms
 * isRecording and polls until the reader thread clears it; formatrecv then checks the header,
 * status byte, XOR and tail and copies out the payload. SCardTransmit tunnels FF-headed commands
 * through flag 0x72, and SendData, SendDataRe and SendDataReApdu add status checks, multi-block
 * reads or raw replies on top of it, while the public methods mostly fill in command bytes and
 * split or parse data. Only one exchange can run at a time, because the frame state lives in plain
 * instance fields shared with the one reader thread.
 */
package com.cymevex.bluetoothcommunication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Gets the ERROR_ and IFD_ result codes used by formatrecv and putdata from StatusCode, so they
 * appear here as bare names; their values are defined there, not in this class.
 */
public class BlueToothCommunication implements StatusCode {

    /**
     * Handshake flag between the calling thread and ReadThread. HD100D_Read sets it true to ask
     * for a frame. The reader thread sets it false once realLength equals the frame's declared
     * size, or HD100D_Read clears it on timeout. It starts true, so the reader begins consuming
     * bytes as soon as the constructor runs.
     */
    private volatile boolean isRecording = true;
    /**
     * Both streams come from the caller and are never closed by this class; reads happen only on
     * ReadThread and writes only on the caller's thread inside putdata.
     */
    private InputStream btInput = null;
    private OutputStream btOutput = null;

    /**
     * Becomes 1 once a chunk starting with FA FB FC FD has been stored at Response[0]; after that
     * every further chunk is appended instead of being searched for a header.
     */
    int packageHead = 0;
    /**
     * realLength counts the bytes of the current frame stored in Response; HD100D_Read reads it
     * once the wait ends and resets it before each request.
     */
    int rLength = 0, realLength = 0;
    /**
     * Gathers the first reads of a frame until more than 4 bytes are present, so the 4-byte header
     * test never runs on a chunk too short to hold it; 1024 bytes matches the read size.
     */
    byte[] frameBuffer = new byte[1024];
    /**
     * frameHeader turns 1 when gathering is done and frameHeaderlen counts the gathered bytes;
     * both are reset per request by HD100D_Read.
     */
    int frameHeader = 0;
    int frameHeaderlen = 0;
    /**
     * Assembled reply frame; bytes 4 and 5 give the little-endian length that decides when the
     * frame is complete, and every copy into it is clipped to its 2056 bytes.
     */
    byte[] Response = new byte[2056];
    /**
     * Set by closeDevice; ReadThread looks at it only between reads, never while blocked in one.
     */
    volatile boolean stopThread = false;
    /**
     * Created with the object and started in the constructor, so each instance owns exactly one
     * reader thread for its input stream.
     */
    ReadThread mReadThread = new ReadThread();


    /**
     * Starts the reader thread at once. Because isRecording starts true, bytes the device sends
     * before the first request are already gathered; the first HD100D_Read call clears the
     * counters before it waits.
     */
    public BlueToothCommunication(InputStream btInput, OutputStream btOutput) {
        this.btInput = btInput;
        this.btOutput = btOutput;
        mReadThread.start();
    }

    /**
     * Sole reader of btInput. Each pass reads what is available, builds up more than 4 bytes
     * before looking for the FA FB FC FD header, then appends to Response until realLength equals
     * the length in Response[4..5] plus 5. It exits on end of stream or on an IOException, after
     * which every HD100D_Read waits out its full timeout.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            // This thread was created without a Runnable, so Thread.run does nothing here and the
            // loop below is the whole work.
            super.run();
            // Reused for every read and zeroed first, so leftover bytes from an earlier read
            // cannot pass the header test on a shorter chunk.
            byte[] readBuffer = new byte[1024];
            int len = 0;
            int expectedLength = 0;
            while (!stopThread) {
                // While isRecording is false the loop keeps spinning on the two flags without
                // touching the stream, so reply bytes are only consumed while a caller is waiting
                // in HD100D_Read.
                if (isRecording) {
                    try {
                        Arrays.fill(readBuffer, (byte) 0);
                        // Blocks until at least one byte is available; a negative count means end
                        // of stream and leaves the loop, ending the thread.
                        len = btInput.read(readBuffer);
                        if (len < 0)
                            break;
                        if (len > 0) {
                            if (frameHeader == 0) {
                                // Copies at most the room left in frameBuffer. Once the gathered
                                // total exceeds 4 bytes, it is moved back into readBuffer as if it
                                // had arrived in one read. Example: reads of 3 and then 6 bytes
                                // give 9 gathered bytes, readBuffer then holds all 9 and len
                                // becomes 9.
                                int copyLen = Math.min(len, frameBuffer.length - frameHeaderlen);
                                System.arraycopy(readBuffer, 0, frameBuffer, frameHeaderlen, copyLen);
                                frameHeaderlen += copyLen;
                                if (frameHeaderlen > 4) {
                                    System.arraycopy(frameBuffer, 0, readBuffer, 0, frameHeaderlen);
                                    frameHeader = 1;
                                    len = frameHeaderlen;
                                }
                            }
                        }
                        // The header is looked for only at the start of a chunk and only while
                        // packageHead is 0. A gathered chunk that does not begin with FA FB FC FD
                        // is dropped, and each later chunk is tested the same way until one
                        // matches.
                        if (packageHead == 0 && frameHeader == 1 && (readBuffer[0] == (byte) 0xFA) && (readBuffer[1] == (byte) 0xFB) && (readBuffer[2] == (byte) 0xFC) && (readBuffer[3] == (byte) 0xFD)) {
                            // The header chunk goes to offset 0 and may already contain the whole
                            // frame; clipping keeps the copy inside Response.
                            len = Math.min(len, Response.length - realLength);
                            System.arraycopy(readBuffer, 0, Response, 0, len);
                            realLength += len;
                            packageHead = 1;
                        } else if (packageHead == 1) {
                            // Continuation chunks go directly after the bytes already stored,
                            // again clipped to the room left in Response.
                            len = Math.min(len, Response.length - realLength);
                            System.arraycopy(readBuffer, 0, Response, realLength, len);
                            realLength += len;
                        }
                        // Bytes 4 and 5 are turned into unsigned low and high bytes of the length
                        // field, and the frame size is that field plus 5. Example: 06 00 gives 6 +
                        // 5 = 11 bytes, made up of the header, two length bytes, status, two data
                        // bytes, XOR and BB. Only exact equality with realLength stops recording.
                        int leng1 = (Response[4] < 0) ? (Response[4] + 256) : Response[4];
                        int leng2 = (Response[5] < 0) ? (Response[5] + 256) : Response[5];
                        expectedLength = leng1 + leng2 * 256 + 5;
                        if (realLength == expectedLength)
                            isRecording = false;
                    } catch (IOException e) {
                        // An I/O error ends the thread and leaves isRecording as it was, so a
                        // caller waiting in HD100D_Read runs into its timeout.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Waits for ReadThread to assemble one frame and copies the whole frame, header included, into
     * buffer. Returns the frame size, or -1 if nothing complete arrived within about 10 s or the
     * frame is larger than buffer. Callers must already have written their request, since this
     * method only waits.
     */
    public int HD100D_Read(byte[] buffer, int length) {
        int i = 0;

        // The counters must be cleared before isRecording is set: the reader thread resumes as
        // soon as it sees the flag and would otherwise add to the previous frame's count.
        packageHead = 0;
        frameHeader = 0;
        frameHeaderlen = 0;
        rLength = 0;
        realLength = 0;
        isRecording = true;
        // poll every 20 ms, give up after about 10 s
        while (isRecording) {
            i++;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // After 501 polls the caller clears isRecording itself, so the reader stops storing;
            // any partial frame is then turned into -1 by the i < 500 test below.
            if (i > 500) {
                isRecording = false;
                break;
            }
        }
        int received = realLength;
        // Success needs a non-empty frame that fits buffer and a wait that ended before the poll
        // limit; a frame larger than buffer is reported as -1 rather than cut short.
        if (received > 0 && received <= buffer.length && i < 500) {
            System.arraycopy(Response, 0, buffer, 0, received);
            return received;
        } else {
            return -1;
        }
    }

    // frame: FA FB FC FD, length (2 bytes), flag, data, XOR, BB
    public int formatsend(byte[] sd, byte flag, byte[] data, int len)
    {
        // Writes the frame into sd and returns its total size, len + 9; sd must hold that many
        // bytes and data at least len. Example: flag 0x20 with len 0 gives FA FB FC FD 04 00 20 24
        // BB, 9 bytes, since 04 ^ 00 ^ 20 = 24.
        int i, lenflag = 0;
        sd[0] = (byte) 0xFA;
        sd[1] = (byte) 0xFB;
        sd[2] = (byte) 0xFC;
        sd[3] = (byte) 0xFD;
        lenflag += 4;
        // The length field is len + 4, low byte first, which equals the total frame size minus 5,
        // the same rule ReadThread and formatrecv use to find where a frame ends.
        sd[lenflag] = (byte) ((len + 4) % 256);
        sd[lenflag + 1] = (byte) ((len + 4) / 256);
        lenflag += 2;
        sd[lenflag] = flag;
        lenflag++;
        for (i = 0; i < len; i++) {
            sd[lenflag + i] = data[i];
        }
        lenflag += len;
        byte xxor = 0;
        // XOR covers sd[4] through sd[len + 6]: the two length bytes, the flag and the payload,
        // but not the 4-byte header; formatrecv checks the same span on replies.
        for (i = 4; i < (len + 3 + 4); i++) {
            xxor = (byte) (xxor ^ sd[i]);
        }
        sd[lenflag] = xxor;
        lenflag++;

        // The closing BB is what formatrecv checks on a reply, returning ERROR_TAIL when it is
        // absent.
        sd[lenflag] = (byte) 0xBB;
        lenflag++;
        return lenflag;    //size
    }


    /**
     * Validates one received frame and copies its payload into response. Returns the payload
     * length, which is the length field minus 4, or a negative code: ERROR_HEAD, ERROR_LEN, a code
     * for a non-zero status byte, ERROR_XOR or ERROR_TAIL. Example: FA FB FC FD 06 00 00 90 00 96
     * BB has length 6, copies 90 00 and returns 2, because 06 ^ 00 ^ 00 ^ 90 ^ 00 = 96.
     */
    int formatrecv(byte[] data1, int recvdlen, byte[] response) {
        long len;
        int i;
        int recvlen = 0;

        if (data1[0] != (byte) 0xFA || (data1[1] != (byte) 0xFB) || (data1[2] != (byte) 0xFC) || (data1[3] != (byte) 0xFD))
            return ERROR_HEAD;
        recvlen += 4;
        int length1 = (data1[recvlen] < 0) ? (data1[recvlen] + 256) : data1[recvlen];
        int length2 = (data1[recvlen + 1] < 0) ? (data1[recvlen + 1] + 256) : data1[recvlen + 1];
        // Unsigned little-endian length, 0 to 65535; anything below 4 cannot hold the fixed fields
        // and is rejected next.
        len = length1 + length2 * 256;
        if (len < 4)
            return ERROR_LEN;
        // All bounds are checked before any copy. The frame must fit in the recvdlen bytes
        // actually received and in data1, and its payload of len - 4 bytes must fit in response.
        if (len + 5 > recvdlen || len + 5 > data1.length || len - 4 > response.length)
            return ERROR_LEN;
        recvlen += 2;
        // Byte 6 is a status byte. Any non-zero value returns a code at once, before the payload,
        // XOR or tail are looked at, so response is left untouched in that case.
        if (data1[recvlen] != 0x00) {

            // The case labels are compared with a signed byte, so -0x02 matches a received 0xFE
            // and -0x0a matches 0xF6, and 0xa7 needs its byte cast for the same reason; unlisted
            // values return -12.
            switch (data1[recvlen]) {
                case (byte) 0xa7:
                    // putdata resends the whole request while this code comes back, up to its
                    // retry limit.
                    return IFD_SendAgain;
                case -0x0a:
                    return IFD_TypeB_attrib_Error;
                case -0x09:
                    return IFD_TypeB_Find_Error;
                case -0x08:
                    return IFD_M1_Auth_Error;
                case -0x07:
                    return IFD_TypeA_RATS_Error;
                case -0x06:
                    return IFD_TypeA_Select_Error;
                case -0x05:
                    return IFD_TypeA_Anticoll_Error;
                case -0x04:
                    return IFD_TypeA_MoreCard_Error;
                case -0x03:
                    return IFD_TypeA_Find_Error;
                case -0x02:
                    return ERROR_XOR;
                default:
                    return (-12);
            }

        }
        recvlen += 1;

        // The payload is copied before the checksum is checked, so response is overwritten even
        // when ERROR_XOR or ERROR_TAIL is returned.
        for (i = 0; i < len - 4; i++) {
            response[i] = data1[recvlen + i];
        }

        recvlen += (len - 4);
        byte xxor = 0;
        // Same span as formatsend, indices 4 to len + 2 (length, status and payload). The XOR byte
        // itself sits at 4 + len - 1 = len + 3, and the tail sits right after it at len + 4.
        for (i = 4; i < (len + 4 - 1); i++) {
            xxor = (byte) (xxor ^ data1[i]);
        }
        if (data1[(int) (4 + len - 1)] != xxor)
            return ERROR_XOR;
        recvlen += 1;
        if (data1[recvlen] != (byte) 0xBB)
            return ERROR_TAIL;
        return (int) (len - 4);
    }


    /**
     * Sends the first datalen bytes of sendbuff, waits for the reply frame and decodes it into
     * recvdata1 with formatrecv. Returns the payload length or a formatrecv code. It returns -105
     * if the first reply times out and -110 if a resent request times out. A failed write is only
     * printed, and the wait for a reply then goes ahead as usual.
     */
    int putdata(byte[] sendbuff, int datalen, byte[] recvdata1) {
        byte[] senddata;
        // count limits resends to 4 after the first send, 5 writes in all; if the reader still
        // answers IFD_SendAgain, that code is returned.
        int count = 4;
        int nread = 0;
        int i;
        int re;
        senddata = new byte[datalen];
        // Only datalen bytes are written, so the larger zero-filled frame buffers the callers
        // allocate do not go on the wire.
        System.arraycopy(sendbuff, 0, senddata, 0, datalen);
        try {
            btOutput.write(senddata);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 1500 bytes caps the reply frame. HD100D_Read returns -1 for anything longer, which
        // becomes -105 or -110 here.
        byte[] m_recevebuff = new byte[1500];
        // Waiting starts only after the write; HD100D_Read clears the reader's counters first, so
        // bytes of this reply that arrive before that point can be lost from the count.
        nread = HD100D_Read(m_recevebuff, nread);
        if (nread < 0) {
            return -105;
        }
        re = formatrecv(m_recevebuff, nread, recvdata1);
        // resend while the reader answers IFD_SendAgain
        for (i = 0; i < count && re == IFD_SendAgain; i++) {
            try {
                btOutput.write(senddata);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so that bytes past the end of the new frame cannot come from the previous
            // reply.
            Arrays.fill(m_recevebuff, (byte) 0);
            nread = HD100D_Read(m_recevebuff, nread);
            if (nread < 0) {
                return -110;
            }
            re = formatrecv(m_recevebuff, nread, recvdata1);
        }
        return re;
    }

    /**
     * Only asks ReadThread to leave its loop. A thread blocked in read notices after that read
     * returns, and neither stream is closed here.
     */
    public void closeDevice() {
        stopThread = true;
    }

    /**
     * Flag 0x74 with the fixed one-byte payload 0x0D, producing a 10-byte frame; the reply payload
     * lands in response and putdata's result is returned.
     */
    int icc_reader_pre_powerOn(byte[] response) {
        byte[] sd = new byte[132];
        byte[] data = new byte[32];
        int datalen = 1;
        byte cmd = 0x74;
        data[0] = 0x0D;

        int len = formatsend(sd, cmd, data, datalen);
        int re = putdata(sd, len, response);


        return re;
    }

    /**
     * Sends the APDU unchanged as the payload of a flag 0x22 frame. responseapdu receives the
     * reply payload, and the 1024-byte data buffer limits the APDU to 1024 bytes.
     */
    public int PICC_Reader_Application(int lenthofcommandapdu, byte[] commandapdu, byte[] responseapdu) {
        byte[] sd = new byte[1060];
        byte[] data = new byte[1024];

        Arrays.fill(sd, (byte) 0);
        int datalen = lenthofcommandapdu;
        int i;
        byte cmd = 0x22;
        for (i = 0; i < lenthofcommandapdu; i++) {
            data[i] = commandapdu[i];
        }
        int len = formatsend(sd, cmd, data, datalen);
        int re = putdata(sd, len, responseapdu);
        return re;
    }


    /**
     * Like SCardTransmit but with a chosen first payload byte. Slot 0x01 gives 0x0C, the value
     * SCardTransmit always uses, and 0x11 to 0x14 give 0x0D to 0x10. Any other slot leaves that
     * byte at 0. The APDU follows it, so at most 1023 APDU bytes fit.
     */
    public int hd_application(byte ICC_Slot_No, int lenthofcommandapdu, byte[] commandapdu, byte[] responseapdu) {
        byte[] sd = new byte[1060];
        byte[] data = new byte[1024];

        Arrays.fill(sd, (byte) 0);
        int datalen = 1 + lenthofcommandapdu;
        int i;
        byte cmd = 0x72;
        if (ICC_Slot_No == 0x01)
            data[0] = 0x0C;
        else if (ICC_Slot_No == 0x11)
            data[0] = 0x0D;
        else if (ICC_Slot_No == 0x12)
            data[0] = 0x0E;
        else if (ICC_Slot_No == 0x13)
            data[0] = 0x0F;
        else if (ICC_Slot_No == 0x14)
            data[0] = 0x10;
        for (i = 0; i < lenthofcommandapdu; i++) {
            data[1 + i] = commandapdu[i];
        }
        int len = formatsend(sd, cmd, data, datalen);
        int re1 = putdata(sd, len, responseapdu);
        return re1;
    }

    /**
     * Same five command bytes as ICC_Reader_versionNum_HID. SendDataRe strips each block's 4-byte
     * prefix and joins multi-block replies in versionInformation, returning their total length.
     */
    public int readVersionInformation(byte[] versionInformation) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x52 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, versionInformation);
        return t_Re;
    }

    /**
     * 蜂鸣
     */
    public int BeepCtrl() {
        // Builds the same five bytes as ICC_Reader_Beep_HID; SendData returns 0 only when the
        // reply payload is exactly 90 00, -2 for any other reply and -1 when the transfer fails.
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) 0xFF;
        t_ArrComSend[1] = (byte) (0x31 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendData(t_ArrComSend, 5);
        return t_Re;
    }

    /**
     * Read command FF 14 11 01 00. Byte 3 starts at 1 and SendDataRe raises it for every further
     * block; Response must hold the joined data.
     */
    public int ICC_Reader_SignedPublicKeysRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) 0xFF;
        t_ArrComSend[1] = (byte) (0x14 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Splits t_IntLen bytes into blocks of up to 252 and sends one SendData command per block.
     * Each block holds FF 14 10, the block count, the block length plus 3, the 1-based block
     * number, the data length with its high byte first, then the data. Returns -1 as soon as a
     * full block fails; otherwise returns -1, -2 or 0 from the last block.
     */
    public int ICC_Reader_SignedPublicKeysWrite_HID(byte[] t_ArrSignedPublicKeys, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[1024];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x14 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        // Example: 600 bytes give 599 / 252 + 1 = 3 blocks and a last block of 599 % 252 + 1 = 96
        // bytes (252 + 252 + 96). For 0 bytes the count stays 0 and one empty block numbered 0 is
        // sent.
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        // The block count is stored in one byte, so more than 255 blocks, about 64 KB of data,
        // would wrap.
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            // 0xFF is 252 + 3: the length byte covers the block number, the two data-length bytes
            // and the 252 data bytes.
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrSignedPublicKeys[j + 252 * i];
            }
            // Byte 4 reads back signed, so 0xFF is -1, and the ternary makes it 255 + 5 = 260
            // bytes: the 5 command bytes, the 3 block bytes and 252 data bytes.
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        // Last block length. With 96 bytes left this is 99, so SendData sends 104 bytes; block
        // number i + 1 equals the count sent in byte 3.
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrSignedPublicKeys[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re==-1)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * t_ArrGetData会变成返回值
     *
     * @param t_ArrSendData
     * @param t_DataLen
     * @param t_ArrGetData
     * @return -1为其他错误
     */
    private int SendDataRe(byte[] t_ArrSendData, int t_DataLen, byte[] t_ArrGetData) {
        // Sends the command, strips the first 4 bytes of each reply payload and appends the rest
        // to t_ArrGetData. It repeats while reply byte 0 differs from reply byte 1, raising the
        // caller's t_ArrSendData[3] after every pass. Returns the total stored length, or -1 if a
        // transfer fails, the data would overrun t_ArrGetData, or a 2-byte result fails the
        // trailer test. Example: replies starting 02 01 and then 02 02 stop after the second,
        // whose data follows the first's.
        byte[] RecvBuf = new byte[2048];
        int[] RecvLen = new int[1];
        RecvLen[0] = RecvBuf.length;
        int t_IntReLen = 0;
        int t_IntBufAll = -1, t_IntBufCount = -1;
        int j = 0;
        do {
            Arrays.fill(RecvBuf, (byte) 0);
            int lResult = SCardTransmit(t_ArrSendData, t_DataLen, RecvBuf, RecvLen);
            if (lResult < 0) {
                return -1;
            }
            // Only bytes 0 and 1 of the prefix steer the loop, and they are compared as signed
            // values; bytes 2 and 3 are dropped with the rest of the prefix.
            t_IntBufAll = RecvBuf[0];
            t_IntBufCount = RecvBuf[1];
            // Running total: each pass adds the payload length minus its 4 prefix bytes. j carries
            // on from where the last pass stopped, so blocks are concatenated in arrival order.
            t_IntReLen = t_IntReLen + RecvLen[0];
            t_IntReLen = t_IntReLen - 4;
            if (t_IntReLen > t_ArrGetData.length) {
                return -1;
            }
            int i;
            for (i = 0; j < t_IntReLen; j++, i++) {
                t_ArrGetData[j] = RecvBuf[4 + i];
            }
            // Raising byte 3 requests the next block on the following pass. It is raised after the
            // last block too, so the caller's array no longer holds its original value.
            t_ArrSendData[3] = (byte) (t_ArrSendData[3] + 1);

        } while (t_IntBufAll != t_IntBufCount);
        // Only a result of exactly 2 bytes can be turned into -1 by this test; longer results are
        // returned as their length whatever their last two bytes are.
        byte t_ArrTemp[] = new byte[2];
        t_ArrTemp[0] = t_ArrGetData[t_IntReLen - 2];
        t_ArrTemp[1] = t_ArrGetData[t_IntReLen - 1];
        String t_StrTemp2 = "";
        for (int i = 0; i < 2; i++) {
            t_StrTemp2 = t_StrTemp2 + Byte.toString(t_ArrTemp[i]);
        }
        if (!t_StrTemp2.equals("9000")) {
            if (t_IntReLen == 2) {
                return -1;
            }
        }
        return t_IntReLen;
    }

    /**
     * @param t_ArrComSend
     * @param t_DataLen
     * @return 正常情况为0，-1为错误，-2为返回码不正确
     */
    private int SendData(byte[] t_ArrComSend, int t_DataLen) {
        // Sends one command and returns 0 only if the reply payload is exactly the two bytes 90
        // 00. It returns -1 when the transfer fails, and -2 for any other reply, including an
        // empty or longer one.
        byte[] RecvBuf = new byte[2048];
        int[] RecvLen = new int[1];
        RecvLen[0] = RecvBuf.length;
        // Callers pass their signed byte 4 plus 5, and adding 256 restores the unsigned size when
        // that sum is negative. Example: a 130-byte payload makes byte 4 equal 133, read back as
        // -123, so -118 + 256 = 138 bytes are sent.
        if (t_DataLen < 0)
            t_DataLen = t_DataLen + 256;
        int lResult = SCardTransmit(t_ArrComSend, t_DataLen, RecvBuf, RecvLen);
        if (lResult < 0) {
            return -1;
        }
        String t_Str2 = "";
        // RecvLen[0] holds the payload count from SCardTransmit. Each byte becomes two upper-case
        // hex digits, so 90 00 gives the text 9000.
        for (int i = 0; i < RecvLen[0]; i++) {
            String t_Str1 = String.format("%02X", RecvBuf[i]);
            t_Str2 = t_Str2 + t_Str1;
        }
        if (!t_Str2.equals("9000")) {
            return -2;
        }
        return 0;
    }

    /**
     * Wraps a command in a flag 0x72 frame whose payload is 0x0C followed by the command bytes. It
     * sends the frame through putdata and leaves the reply payload in responseapdu. The same
     * value, either the payload length or a negative code, is returned and stored in RecvLen[0].
     * Example: a 5-byte command gives a 6-byte payload and a 15-byte frame.
     */
    public int SCardTransmit(byte[] commandapdu, int lenthofcommandapdu, byte[] responseapdu, int[] RecvLen) {
        byte[] sd = new byte[1060];
        byte[] data = new byte[1024];
        Arrays.fill(sd, (byte) 0);
        int datalen = 1 + lenthofcommandapdu;
        int i;
        byte cmd = 0x72;
        data[0] = 0x0C;
        for (i = 0; i < lenthofcommandapdu; i++) {
            data[1 + i] = commandapdu[i];
        }
        int len = formatsend(sd, cmd, data, datalen);

        int re1 = putdata(sd, len, responseapdu);
        RecvLen[0] = re1;
        return re1;
    }

    /**
     * Read command FF 50 00 01 00 via SendDataRe, so a multi-block reply is joined into
     * t_ArrGetData without the 4-byte block prefixes.
     */
    public int ICC_Reader_CARInfo_HID(byte[] t_ArrGetData) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x50 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, t_ArrGetData);
        return t_Re;
    }

    /**
     * Flag 0x20 with an empty payload, a frame of just header, length 4, flag, XOR and tail; the
     * reply payload goes to response.
     */
    public int PICC_Reader_pre_PowerOn(byte[] response) {
        byte[] sd = new byte[132];
        byte[] data = new byte[32];
        int datalen = 0;
        byte cmd = 0x20;
        int len = formatsend(sd, cmd, data, datalen);
        int re = putdata(sd, len, response);
        return re;
    }

    /**
     * Flag 0x74 with the slot byte as the whole payload. Unlike hd_application, the slot value is
     * sent unchanged, and passing 0x0D gives the same frame as icc_reader_pre_powerOn.
     */
    public int ICC_Reader_pre_PowerOn(byte ICC_Slot_No, byte[] response) {

        byte[] sd = new byte[132];
        byte[] data = new byte[32];
        int datalen = 1;
        byte cmd = 0x74;
        data[0] = ICC_Slot_No;
        int len = formatsend(sd, cmd, data, datalen);
        int re = putdata(sd, len, response);
        return re;
    }

    /**
     * String form of hd_application. HexString2Bytes converts the hex text and the APDU length is
     * half the string length, so an odd trailing character is dropped. A non-hex character throws
     * NumberFormatException from Byte.decode before anything is sent.
     */
    public int ICC_Reader_Application_HID(byte ICC_Slot_No, String Command_APDU, byte[] Response_APDU) {
        byte[] sd = new byte[1060];
        byte[] data = new byte[1024];

        Arrays.fill(sd, (byte) 0);

        byte[] commandapdu = HexString2Bytes(Command_APDU);
        int lenthofcommandapdu = Command_APDU.length() / 2;
        int datalen = 1 + lenthofcommandapdu;
        int i;
        byte cmd = 0x72;
        if (ICC_Slot_No == 0x01)
            data[0] = 0x0C;
        else if (ICC_Slot_No == 0x11)
            data[0] = 0x0D;
        else if (ICC_Slot_No == 0x12)
            data[0] = 0x0E;
        else if (ICC_Slot_No == 0x13)
            data[0] = 0x0F;
        else if (ICC_Slot_No == 0x14)
            data[0] = 0x10;
        for (i = 0; i < lenthofcommandapdu; i++) {
            data[1 + i] = commandapdu[i];
        }
        int len = formatsend(sd, cmd, data, datalen);
        int re1 = putdata(sd, len, Response_APDU);
        return re1;
    }

    /**
     * Single transfer with no block handling or status check. The whole reply payload, prefix
     * included, is copied to t_ArrGetData and its length returned, or -1 when the transfer fails
     * or the reply does not fit; callers read fixed offsets from it themselves.
     */
    private int SendDataReApdu(byte[] t_ArrComSend, int t_DataLen, byte[] t_ArrGetData) {
        byte[] RecvBuf = new byte[2048];
        int[] RecvLen = new int[1];
        RecvLen[0] = RecvBuf.length;
        int lResult = SCardTransmit(t_ArrComSend, t_DataLen, RecvBuf, RecvLen);
        if (lResult < 0) {
            return -1;
        }
        if (RecvLen[0] > t_ArrGetData.length) {
            return -1;
        }
        int i;
        for (i = 0; i < RecvLen[0]; i++) {
            t_ArrGetData[i] = RecvBuf[i];
        }
        return RecvLen[0];
    }

    /**
     * Reads into a 256-byte scratch buffer and packs 16 bytes into t_ArrGetData, which must hold
     * them. The bytes come from indices 2-4, 7-11 and 14-21, runs of 3, 5 and 8 bytes, the sizes
     * ICC_Reader_DeviceInfoWrite_HID sends. The copy runs even after a failed read, then taking
     * zeros. The return is SendDataRe's length minus 6, so -1 becomes -7.
     */
    public int ICC_Reader_DeviceInfoRead_HID(byte[] t_ArrGetData) {
        byte[] t_ArrComSend = new byte[256];
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x10 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        byte[] t_ArrTemp = new byte[256];
        int t_Re = SendDataRe(t_ArrComSend, 5, t_ArrTemp);
        int i, j;
        for (i = 2, j = 0; i < 22 && j < 16; i++) {
            if (i != 5 && i != 6 && i != 12 && i != 13) {
                t_ArrGetData[j] = t_ArrTemp[i];
                j++;
            }
        }
        return t_Re - 6;
    }

    /**
     * t_IntType goes in byte 3, which SendDataRe also uses as its block counter and raises on
     * every pass; the joined data goes to t_ArrGetData.
     */
    public int ICC_Reader_AgencyNumRead_HID(int t_IntType, byte[] t_ArrGetData) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1B & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, t_ArrGetData);
        return t_Re;
    }

    /**
     * Single-block write. Byte 3 carries t_IntType and byte 4 is 12 + 3 = 15; block number 1 and
     * the data length 00 0C follow, then 12 bytes of data, 20 bytes in all. A source shorter than
     * 12 bytes throws ArrayIndexOutOfBoundsException.
     */
    public int ICC_Reader_AgencyNumWrite_HID(byte[] t_ArrSendAgency, int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        int t_IntDataLen = 12;
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1B & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntDataLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntDataLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntDataLen & 0xFF);
        int i;
        for (i = 0; i < t_IntDataLen; i++) {
            t_ArrComSend[8 + i] = t_ArrSendAgency[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * Same layout as ICC_Reader_AgencyNumWrite_HID with command byte 0x1C and 15 data bytes, so
     * byte 4 is 18 and 23 bytes are sent; t_ArrTerminalNo needs at least 15 bytes.
     */
    public int ICC_Reader_TerminalNoWrite_HID(byte[] t_ArrTerminalNo, int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        int t_IntDataLen = 15;
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1C & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntDataLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntDataLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntDataLen & 0xFF);
        int i;
        for (i = 0; i < t_IntDataLen; i++) {
            t_ArrComSend[8 + i] = t_ArrTerminalNo[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * Read command FF 1C 11 with t_IntType in byte 3, which doubles as SendDataRe's block counter.
     */
    public int ICC_Reader_TerminalNoRead_HID(int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1C & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Rejects any key that is not exactly 16 bytes with -1 before anything is sent. Otherwise byte
     * 4 is 19, 24 bytes go out, and SendData's 0, -1 or -2 is returned.
     */
    public int ICC_Reader_MasterKeyWrite_HID(byte[] t_ArrMasterKey, int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        int t_IntDataLen = 16;
        if (t_ArrMasterKey.length != t_IntDataLen) {
            return -1;
        }
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1D & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntDataLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntDataLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntDataLen & 0xFF);
        int i;
        for (i = 0; i < t_IntDataLen; i++) {
            t_ArrComSend[8 + i] = t_ArrMasterKey[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * Same length check and layout as ICC_Reader_MasterKeyWrite_HID, with command byte 0x1E; a key
     * of any other length returns -1 without contacting the device.
     */
    public int ICC_Reader_PINKeyWrite_HID(byte[] t_PINKey, int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        int t_IntDataLen = 16;
        if (t_PINKey.length != t_IntDataLen) {
            return -1;
        }
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1E & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntDataLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntDataLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntDataLen & 0xFF);
        int i;
        for (i = 0; i < t_IntDataLen; i++) {
            t_ArrComSend[8 + i] = t_PINKey[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * Accepts only an 8-byte key; byte 4 is 11 and 16 bytes are sent, and any other length returns
     * -1 before sending.
     */
    public int ICC_Reader_MacKeyWrite_HID(byte[] t_MacKey, int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        int t_IntDataLen = 8;
        if (t_MacKey.length != t_IntDataLen) {
            return -1;
        }
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1F & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntDataLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntDataLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntDataLen & 0xFF);
        int i;
        for (i = 0; i < t_IntDataLen; i++) {
            t_ArrComSend[8 + i] = t_MacKey[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * The payload after the block number is three length-prefixed fields: 00 03 with 3 vendor
     * bytes, 00 05 with 5 batch bytes, and 00 08 with 8 terminal bytes. Those 22 bytes plus the
     * block number give byte 4 = 0x17 = 23, and 23 + 5 = 28 bytes are sent. The arrays must hold
     * at least 3, 5 and 8 bytes.
     */
    public int ICC_Reader_DeviceInfoWrite_HID(byte[] VendorNum, byte[] BatchNum, byte[] TerminalNum, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x10 & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x17 & 0xFF);
        t_ArrComSend[5] = (byte) (0x01 & 0xFF);
        t_ArrComSend[6] = (byte) ((0x00) & 0xFF);
        t_ArrComSend[7] = (byte) (0x03 & 0xFF);
        int i;
        for (i = 0; i < 3; i++) {
            t_ArrComSend[8 + i] = VendorNum[i];
        }
        t_ArrComSend[11] = (byte) (0x00 & 0xFF);
        t_ArrComSend[12] = (byte) (0x05 & 0xFF);
        for (i = 0; i < 5; i++) {
            t_ArrComSend[13 + i] = BatchNum[i];
        }
        t_ArrComSend[18] = (byte) (0x00 & 0xFF);
        t_ArrComSend[19] = (byte) (0x08 & 0xFF);
        for (i = 0; i < 8; i++) {
            t_ArrComSend[20 + i] = TerminalNum[i];
        }
        int t_Re = SendData(t_ArrComSend, 28);
        return t_Re;
    }

    /**
     * Exactly 4 bytes are required, otherwise -1 is returned without sending; byte 4 is 7 and 12
     * bytes go out.
     */
    public int ICC_Reader_DateTimeWrite_HID(byte[] t_ArrDateTime, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        int t_IntDataLen = 4;
        if (t_ArrDateTime.length != 4) {
            return -1;
        }
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x24 & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntDataLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntDataLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntDataLen & 0xFF);
        int i;
        for (i = 0; i < t_IntDataLen; i++) {
            t_ArrComSend[8 + i] = t_ArrDateTime[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * Read command FF 24 11 01 00; the joined reply data goes to Response and its length is
     * returned.
     */
    public int ICC_Reader_DateTimeRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x24 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Here the type goes in byte 2 and byte 3 is 0, unlike the other writes. 8 data bytes are
     * taken from t_ArrSendData, which must hold at least 8, and 16 bytes are sent.
     */
    public int ICC_Reader_SignIn_HID(int t_IntType, byte[] t_ArrSendData, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        int t_IntDataLen = 8;
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x32 & 0xFF);
        t_ArrComSend[2] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntDataLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntDataLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntDataLen & 0xFF);
        int i;
        for (i = 0; i < t_IntDataLen; i++) {
            t_ArrComSend[8 + i] = t_ArrSendData[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * t_IntType goes in byte 2, while byte 3 starts SendDataRe's block counter at 1; Response
     * receives the joined data.
     */
    public int ICC_Reader_MACArithmetic_HID(int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x43 & 0xFF);
        t_ArrComSend[2] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Starts a request and polls it every 200 ms until the device reports a result or t_IntTime
     * seconds pass. Byte 2 is 0 when t_IntType1 is 0, and (t_IntType1 << 4) + t_IntType2 when it
     * is 1 to 3 (types 2 and 1 give 0x21); it also stays 0 for any other t_IntType1.
     */
    public int ICC_Reader_GetPass_HID(int t_IntType1, int t_IntType2, int t_IntTime, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x51 & 0xFF);
        if (t_IntType1 == 0) {
            t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        } else if (t_IntType1 == 1 || t_IntType1 == 2) {
            t_IntType1 = t_IntType1 << 4;
            int t_IntResult = t_IntType1 + t_IntType2;
            t_ArrComSend[2] = (byte) (t_IntResult & 0xFF);
        } else if (t_IntType1 == 3) {
            t_IntType1 = t_IntType1 << 4;
            int t_IntResult = t_IntType1 + t_IntType2;
            t_ArrComSend[2] = (byte) (t_IntResult & 0xFF);
        }
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = -1;
        int t_IntTemp = -1;
        byte[] t_ArrGetDataTemp = new byte[256];
        Arrays.fill(t_ArrGetDataTemp, (byte) 0);
        // Time budget in milliseconds, with each poll costing 200, so 5 seconds allow 25 polls. A
        // budget of zero or less goes straight to the final branch.
        int t_TimeAllLast = t_IntTime * 1000;
        while (true) {
            if (t_TimeAllLast <= 0) {
                // On timeout the same command is sent once more with byte 3 set to 0xB3, its reply
                // is ignored and -1 is returned.
                t_ArrComSend[3] = (byte) (0xB3 & 0xFF);
                t_Re = SendDataReApdu(t_ArrComSend, 5, t_ArrGetDataTemp);
                return -1;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            t_TimeAllLast = t_TimeAllLast - 200;
            t_Re = SendDataReApdu(t_ArrComSend, 5, t_ArrGetDataTemp);
            // Reply byte 2 decides the outcome. 0 means data follows from byte 3 and is copied to
            // Response with length t_Re - 3. 1 returns -1. Any other value keeps polling.
            t_IntTemp = t_ArrGetDataTemp[2];
            if (t_IntTemp == 0) {
                for (int i = 0; i < t_Re - 3; i++) {
                    Response[i] = t_ArrGetDataTemp[i + 3];
                }
                return (t_Re - 3);
            } else if (t_IntTemp == 1) {
                return -1;
            }
        }
    }

    /**
     * Returns a failed or empty reply as is. Otherwise it drops the first 4 payload bytes by
     * shifting Response left in place and returns the remaining length, so a 12-byte reply leaves
     * 8 bytes at Response[0..7]. Response must be large enough for the whole reply.
     */
    public int GetPinBlock_New(int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x54 & 0xFF);
        t_ArrComSend[2] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataReApdu(t_ArrComSend, 5, Response);
        if (t_Re <= 0) {
            return t_Re;
        }
        for (int i = 0; i < t_Re - 4; i++) {
            Response[i] = Response[i + 4];
        }
        return (t_Re - 4);
    }

    /**
     * Same block scheme as ICC_Reader_SignedPublicKeysWrite_HID with command byte 0x21. Any
     * non-zero result from any block, the last included, returns -1, and each block uses at most
     * 260 bytes of the buffer.
     */
    public int ICC_Reader_TemporaryDataWrite_HID(byte[] t_ArrTemporaryData, int t_IntLen, byte[] Response) {
        byte[] t_ArrComSend = new byte[5120];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x21 & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        int t_IntCount = (t_IntLen - 1) / 252;
        int t_IntLast = (t_IntLen - 1) % 252 + 1;
        if (t_IntLen != 0) {
            t_IntCount = t_IntCount + 1;
        }
        t_ArrComSend[3] = (byte) t_IntCount;
        for (int i = 0; i < (t_IntCount - 1); i++) {
            t_ArrComSend[4] = (byte) (0xFF & 0xFF);
            t_ArrComSend[5] = (byte) (i + 1);
            t_ArrComSend[6] = (byte) ((252 >> 8) & 0xFF);
            t_ArrComSend[7] = (byte) (252 & 0xFF);
            for (int j = 0; j < 252; j++) {
                t_ArrComSend[8 + j] = t_ArrTemporaryData[j + 252 * i];
            }
            int t_Re = SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re != 0) {
                return -1;
            }
            if (t_Re == -2) {
                return -2;
            }
        }
        int i = t_IntCount - 1, j;
        t_ArrComSend[4] = (byte) ((t_IntLast + 3) & 0xFF);
        t_ArrComSend[5] = (byte) ((i + 1) & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntLast >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntLast & 0xFF);
        for (j = 0; j < t_IntLast; j++) {
            t_ArrComSend[8 + j] = t_ArrTemporaryData[j + 252 * i];
        }
        int t_Re = SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re != 0) {
            return -1;
        }
        if (t_Re == -2) {
            return -2;
        }
        return t_Re;
    }

    /**
     * Read command FF 21 11 01 00; SendDataRe joins the blocks into t_ArrGetData and returns their
     * total length.
     */
    public int ICC_Reader_TemporaryDataRead_HID(byte[] t_ArrGetData) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x21 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, t_ArrGetData);
        return t_Re;
    }

    /**
     * Single block of t_IntLen bytes with byte 4 = t_IntLen + 3 held in one byte. The 256-byte
     * buffer leaves room for at most 248 data bytes after the 8 leading bytes. A 130-byte payload
     * makes byte 4 equal 133, and SendData restores the 138-byte size.
     */
    public int ICC_Reader_SystemDataWrite_HID(byte[] t_ArrSystemData, int t_IntLen, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x12 & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        t_ArrComSend[3] = (byte) (1 & 0xFF);
        t_ArrComSend[4] = (byte) ((t_IntLen + 3) & 0xFF);
        t_ArrComSend[5] = (byte) (1 & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntLen >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntLen & 0xFF);
        int i;
        for (i = 0; i < t_IntLen; i++) {
            t_ArrComSend[8 + i] = t_ArrSystemData[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * Read command FF 12 11 01 00; the joined reply goes to Response.
     */
    public int ICC_Reader_SystemDataRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x12 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Block writes with command byte 0x13. Here the size is computed by lifting the signed byte 4
     * before adding 5, which gives the same 260 for a full block. The last block returns -1 or -2
     * from SendData, or 0.
     */
    public int ICC_Reader_PrivateKeySignatureWrite_HID(byte[] t_ArrSignedPublicKeys, int t_IntLen, byte[] Response) {
        byte[] t_ArrComSend = new byte[1024];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x13 & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        int t_IntCount = (t_IntLen - 1) / 252;
        int t_IntLast = (t_IntLen - 1) % 252 + 1;
        if (t_IntLen != 0) {
            t_IntCount = t_IntCount + 1;
        }
        t_ArrComSend[3] = (byte) t_IntCount;
        for (int i = 0; i < (t_IntCount - 1); i++) {
            t_ArrComSend[4] = (byte) (0xFF & 0xFF);
            t_ArrComSend[5] = (byte) (i + 1);
            t_ArrComSend[6] = (byte) ((252 >> 8) & 0xFF);
            t_ArrComSend[7] = (byte) (252 & 0xFF);
            for (int j = 0; j < 252; j++) {
                t_ArrComSend[8 + j] = t_ArrSignedPublicKeys[j + 252 * i];
            }
            int t_Re = SendData(t_ArrComSend, (((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256) : t_ArrComSend[4]) + 5));
            if (t_Re != 0) {
                return -1;
            }
            if (t_Re == -2) {
                return -2;
            }
        }
        int i = t_IntCount - 1, j;
        t_ArrComSend[4] = (byte) ((t_IntLast + 3) & 0xFF);
        t_ArrComSend[5] = (byte) ((i + 1) & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntLast >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntLast & 0xFF);
        for (j = 0; j < t_IntLast; j++) {
            t_ArrComSend[8 + j] = t_ArrSignedPublicKeys[j + 252 * i];
        }
        int t_Re = SendData(t_ArrComSend, (((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256) : t_ArrComSend[4]) + 5));
        if (t_Re == -1) {
            return -1;
        }
        if (t_Re == -2) {
            return -2;
        }
        return t_Re;
    }

    /**
     * Same block scheme with command byte 0x15; any non-zero SendData result on any block returns
     * -1.
     */
    public int ICC_Reader_SigningCertificateWrite_HID(byte[] t_ArrSigningCertificate, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[5120];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x15 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrSigningCertificate[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrSigningCertificate[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * Read command FF 15 11 01 00, paired with ICC_Reader_SigningCertificateWrite_HID's command
     * byte.
     */
    public int ICC_Reader_SigningCertificateRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x15 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Same block scheme with command byte 0x16 and a 2048-byte buffer; any failed block returns
     * -1.
     */
    public int ICC_Reader_EncryptionKeyWrite_HID(byte[] t_ArrEncryptionKey, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[2048];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x16 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrEncryptionKey[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrEncryptionKey[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * Same block scheme with command byte 0x17; any failed block returns -1.
     */
    public int ICC_Reader_EncryptionPublicKeyWrite_HID(byte[] t_ArrEncryptionPublicKey, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[2048];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x17 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrEncryptionPublicKey[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrEncryptionPublicKey[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * Same command bytes as readVersionInformation, so both return the same joined data.
     */
    public int ICC_Reader_versionNum_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x52 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Read command FF 17 11 01 00, paired with ICC_Reader_EncryptionPublicKeyWrite_HID's command
     * byte.
     */
    public int ICC_Reader_EncryptionPublicKeyRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x17 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Same block scheme with command byte 0x19; any failed block returns -1.
     */
    public int ICC_Reader_PlatformSignedPubliKeysWrite_HID(byte[] t_ArrPlatformSignedPubliKeys, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[1024];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x19 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrPlatformSignedPubliKeys[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrPlatformSignedPubliKeys[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * Read command FF 19 11 01 00; the joined reply goes to Response.
     */
    public int ICC_Reader_PlatformSignedPubliKeysRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x19 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Same block scheme with command byte 0x1A; any failed block returns -1.
     */
    public int ICC_Reader_PlatformSigningCertificateWrite_HID(byte[] t_ArrPlatformSigningCertificate, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[5120];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x1A & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrPlatformSigningCertificate[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrPlatformSigningCertificate[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * Read command FF 1A 11 01 00; the joined reply goes to Response.
     */
    public int ICC_Reader_PlatformSigningCertificateRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x1A & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Uses command bytes FF 18 10, so its frames are identical to those of
     * ICC_Reader_EncryptionCertificateWrite_HID for the same data.
     */
    public int ICC_Reader_PlatformEncryptionCertificateWrite_HID(byte[] t_ArrSendData, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[5120];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x18 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrSendData[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrSendData[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * Same command bytes as ICC_Reader_EncryptionCertificateRead_HID, FF 18 11 01 00.
     */
    public int ICC_Reader_PlatformEncryptionCertificateRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x18 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Same block scheme with command byte 0x22; any failed block returns -1.
     */
    public int ICC_Reader_PlatformEncryptPublicKeyWrite_HID(byte[] t_ArrSendData, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[5120];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x22 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrSendData[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrSendData[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * Read command FF 22 11 01 00; the joined reply goes to Response.
     */
    public int ICC_Reader_PlatformEncryptPublicKeyRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x22 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Command FF 40 00 01 00 read through SendDataRe; the joined reply goes to Response.
     */
    public int ICC_Reader_TempDoubleKey_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x40 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Command FF 35 00 00 00; succeeds with 0 only on a 90 00 reply, and returns -2 for any other
     * reply.
     */
    public int ICC_Reader_TempToFormal_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x35 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendData(t_ArrComSend, 5);
        return t_Re;
    }

    /**
     * t_IntType goes in byte 2 and the reply is joined by SendDataRe into Response.
     */
    public int ICC_Reader_RSA2048ADDKey_HID(int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x41 & 0xFF);
        t_ArrComSend[2] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Same shape as ICC_Reader_RSA2048ADDKey_HID with command byte 0x42.
     */
    public int ICC_Reader_RSA2048Decryption_HID(int t_IntType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x42 & 0xFF);
        t_ArrComSend[2] = (byte) (t_IntType & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Read command FF 25 11 01 00; the joined reply goes to Response.
     */
    public int ICC_Reader_TempPkeyPlatformRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x25 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Same block scheme with command byte 0x25; any failed block returns -1.
     */
    public int ICC_Reader_TempPkeyPlatformWrite_HID(byte[] t_ArrSendData, int t_IntLen, byte[] Response)
    {
        byte[] t_ArrComSend=new byte[5120];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0]=(byte) (0xFF & 0xFF);
        t_ArrComSend[1]=(byte) (0x25 & 0xFF);
        t_ArrComSend[2]=(byte) (0x10 & 0xFF);
        int t_IntCount=(t_IntLen-1)/252;
        int t_IntLast=(t_IntLen-1)%252+1;
        if (t_IntLen!=0)
        {
            t_IntCount=t_IntCount+1;
        }
        t_ArrComSend[3]=(byte) t_IntCount;
        for (int i=0;i<(t_IntCount-1);i++)
        {
            t_ArrComSend[4]=(byte) (0xFF & 0xFF);
            t_ArrComSend[5]=(byte) (i+1);
            t_ArrComSend[6]=(byte) ((252>>8) & 0xFF);
            t_ArrComSend[7]=(byte) (252 & 0xFF);
            for (int j=0;j<252;j++) {
                t_ArrComSend[8 + j] = t_ArrSendData[j + 252 * i];
            }
            int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re!=0)
            {
                return -1;
            }
            if (t_Re==-2)
            {
                return -2;
            }
        }
        int i=t_IntCount-1,j;
        t_ArrComSend[4]=(byte) ((t_IntLast+3) & 0xFF);
        t_ArrComSend[5]=(byte) ((i+1) & 0xFF);
        t_ArrComSend[6]=(byte) ((t_IntLast>>8) & 0xFF);
        t_ArrComSend[7]=(byte) (t_IntLast & 0xFF);
        for (j=0;j<t_IntLast;j++)
        {
            t_ArrComSend[8+j]=t_ArrSendData[j+252*i];
        }
        int t_Re=SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re!=0)
        {
            return -1;
        }
        if (t_Re==-2)
        {
            return -2;
        }
        return t_Re;
    }

    /**
     * intList goes in byte 2 and intRow in byte 3, then intPinLen and that many bytes from
     * t_ArrSendData starting at byte 5. In all intPinLen + 5 bytes are sent, and SendData restores
     * the size when the signed sum is negative.
     */
    public int screenControl(int intRow, int intList, byte[] t_ArrSendData, int intPinLen, byte[] response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x33 & 0xFF);
        t_ArrComSend[2] = (byte) (intList & 0xFF);
        t_ArrComSend[3] = (byte) (intRow & 0xFF);
        t_ArrComSend[4] = (byte) (intPinLen & 0xFF);
        for (int i = 0; i < intPinLen; i++) {
            t_ArrComSend[5 + i] = t_ArrSendData[i];
        }
        int t_Re = SendData(t_ArrComSend, t_ArrComSend[4] + 5);
        return t_Re;
    }

    /**
     * Command FF 34 with intType in byte 2; returns SendData's 0, -1 or -2.
     */
    public int clearMiniPayScreen(int intType, byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x34 & 0xFF);
        t_ArrComSend[2] = (byte) (intType & 0xFF);
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendData(t_ArrComSend, 5);
        return t_Re;
    }

    /**
     * Command FF 31 00 00 00; returns 0 only for a 90 00 reply.
     */
    public int ICC_Reader_Beep_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x31 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendData(t_ArrComSend, 5);
        return t_Re;
    }

    /**
     * Command FF 53 00 01 00 read through SendDataRe into Response.
     */
    public int ICC_Reader_FirmwareInfo_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x53 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }

    /**
     * Reads a record made of text pieces separated by '?' and decodes it as GBK, filling
     * ReslutData from pieces 1 to 6; the text before the first '?' is ignored. result holds
     * SendDataRe's length, or -1 if any piece is missing or too short. On a failed read only
     * result is set.
     */
    public ReslutData getSocialSecurityCardInformation() {
        ReslutData reslutData = new ReslutData();
        byte[] t_ArrComSend = new byte[256];
        byte[] readBuffer = new byte[256];
        String[] data = null;

        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x56 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, readBuffer);
        reslutData.result = t_Re;
        if (t_Re > 0) {
            try {
                // The whole 256-byte buffer is decoded, not only t_Re bytes, so the zero bytes
                // after the data end up in the last piece.
                String inform = new String(readBuffer, "GBK");
                data = inform.split("\\?");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                reslutData.socialSecurityNumber = data[1];
                reslutData.cardNumber = data[2];

                // Piece 6 must hold at least 8 bytes. The first four become the year, the next two
                // the month and the next two the day, read through getBytes in the platform
                // charset rather than GBK.
                byte[] year = new byte[4];
                year[0] = data[6].getBytes()[0];
                year[1] = data[6].getBytes()[1];
                year[2] = data[6].getBytes()[2];
                year[3] = data[6].getBytes()[3];
                byte[] month = new byte[2];
                month[0] = data[6].getBytes()[4];
                month[1] = data[6].getBytes()[5];
                byte[] date = new byte[2];
                date[0] = data[6].getBytes()[6];
                date[1] = data[6].getBytes()[7];
                reslutData.birth = new String(year) + "年" + new String(month) + "月" + new String(date) + "日";

                // Piece 3 is re-encoded to GBK and decoded again, which gives back the same text
                // for any characters GBK can encode.
                byte[] name = new byte[data[3].getBytes("GBK").length];
                System.arraycopy(data[3].getBytes("GBK"), 0, name, 0, name.length);
                reslutData.name = new String(name, "GBK");
                // Only the exact codes 1 and 2 map to the first two fixed strings; anything else,
                // including an empty piece, maps to the third.
                if (data[4].equalsIgnoreCase("1")) {
                    reslutData.sex = "男";
                } else if (data[4].equalsIgnoreCase("2")) {
                    reslutData.sex = "女";
                } else {
                    reslutData.sex = "其他";
                }

                System.out.println("==================");
                String m_nation = null;
                // nation code is BCD
                int nation = ((data[5].getBytes()[0] & 0xF0) >>> 4) * 10 + (data[5].getBytes()[0] & 0xF);
                // The two nibbles are combined as decimal digits while the case labels are written
                // in hex: byte 0x23 gives 2 * 10 + 3 = 23 and selects case 0x17. A value with no
                // matching case leaves nation null.
                switch (nation) {
                    case 0x01:
                        m_nation = "汉";
                        break;
                    case 0x02:
                        m_nation = "蒙古";
                        break;
                    case 0x03:
                        m_nation = "回";
                        break;
                    case 0x04:
                        m_nation = "藏";
                        break;
                    case 0x05:
                        m_nation = "维吾尔";
                        break;
                    case 0x06:
                        m_nation = "苗";
                        break;
                    case 0x07:
                        m_nation = "彝";
                        break;
                    case 0x08:
                        m_nation = "壮";
                        break;
                    case 0x09:
                        m_nation = "布依";
                        break;
                    case 0x0a:
                        m_nation = "朝鲜";
                        break;
                    case 0x0b:
                        m_nation = "满";
                        break;
                    case 0x0c:
                        m_nation = "侗";
                        break;
                    case 0x0d:
                        m_nation = "瑶";
                        break;
                    case 0x0e:
                        m_nation = "白";
                        break;
                    case 0x0f:
                        m_nation = "土家";
                        break;
                    case 0x10:
                        m_nation = "哈尼";
                        break;
                    case 0x11:
                        m_nation = "哈萨克";
                        break;
                    case 0x12:
                        m_nation = "傣";
                        break;
                    case 0x13:
                        m_nation = "黎";
                        break;
                    case 0x14:
                        m_nation = "傈僳";
                        break;
                    case 0x15:
                        m_nation = "佤";
                        break;
                    case 0x16:
                        m_nation = "畲";
                        break;
                    case 0x17:
                        m_nation = "高山";
                        break;
                    case 0x18:
                        m_nation = "拉祜";
                        break;
                    case 0x19:
                        m_nation = "水";
                        break;
                    case 0x1a:
                        m_nation = "东乡";
                        break;
                    case 0x1b:
                        m_nation = "纳西";
                        break;
                    case 0x1c:
                        m_nation = "景颇";
                        break;
                    case 0x1d:
                        m_nation = "柯尔克孜";
                        break;
                    case 0x1e:
                        m_nation = "土";
                        break;
                    case 0x1f:
                        m_nation = "达斡尔";
                        break;
                    case 0x20:
                        m_nation = "仫佬";
                        break;
                    case 0x21:
                        m_nation = "羌";
                        break;
                    case 0x22:
                        m_nation = "布朗";
                        break;
                    case 0x23:
                        m_nation = "撒拉";
                        break;
                    case 0x24:
                        m_nation = "毛南";
                        break;
                    case 0x25:
                        m_nation = "仡佬";
                        break;
                    case 0x26:
                        m_nation = "锡伯";
                        break;
                    case 0x27:
                        m_nation = "阿昌";
                        break;
                    case 0x28:
                        m_nation = "普米";
                        break;
                    case 0x29:
                        m_nation = "塔吉克";
                        break;
                    case 0x2a:
                        m_nation = "怒";
                        break;
                    case 0x2b:
                        m_nation = "乌孜别克";
                        break;
                    case 0x2c:
                        m_nation = "俄罗斯";
                        break;
                    case 0x2d:
                        m_nation = "鄂温克";
                        break;
                    case 0x2e:
                        m_nation = "德昂";
                        break;
                    case 0x2f:
                        m_nation = "保安";
                        break;
                    case 0x30:
                        m_nation = "裕固";
                        break;
                    case 0x31:
                        m_nation = "京";
                        break;
                    case 0x32:
                        m_nation = "塔塔尔";
                        break;
                    case 0x33:
                        m_nation = "独龙";
                        break;
                    case 0x34:
                        m_nation = "鄂伦春";
                        break;
                    case 0x35:
                        m_nation = "赫哲";
                        break;
                    case 0x36:
                        m_nation = "门巴";
                        break;
                    case 0x37:
                        m_nation = "珞巴";
                        break;
                    case 0x38:
                        m_nation = "基诺";
                        break;
                }

                reslutData.nation = m_nation;

            } catch (Exception e) {
                e.printStackTrace();
                // Any index or decoding error among the fields overrides the positive length with
                // -1, but fields assigned before the error keep their values.
                reslutData.result = -1;
            }
        }

        return reslutData;
    }

    /**
     * Converts pairs of hex characters, high digit first, so 9F0A gives the bytes 9F 0A. An odd
     * last character is ignored, and a character Byte.decode cannot read throws
     * NumberFormatException. getBytes uses the platform charset, so the pairing assumes one byte
     * per character.
     */
    public byte[] HexString2Bytes(String src) {
        byte[] ret = new byte[src.length() / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < src.length() / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    /**
     * Each character is parsed as a single hex digit. The first is shifted into the high nibble
     * and XOR joins the two, which equals OR because the nibbles never overlap. Example: '9' and
     * 'F' give 0x90 ^ 0x0F = 0x9F.
     */
    public static byte uniteBytes(byte src0, byte src1) {
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    /**
     * Lenient hex parser: characters other than 0-9, A-F and a-f are skipped, so "A1 B2" gives A1
     * B2. An odd number of digits leaves the last byte with only its high nibble, so "A1B" gives
     * A1 B0.
     */
    private byte[] toByteArray(String hexString) {
        final int hexStringLength = hexString.length();
        byte[] byteArray = null;
        int count = 0;
        char c;
        int i, value;

        // Count number of hex characters
        for (i = 0; i < hexStringLength; i++) {
            c = hexString.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a'
                    && c <= 'f')) {
                count++;
            }
        }

        // Rounds up so that a lone final digit still gets a byte of its own.
        byteArray = new byte[(count + 1) / 2];
        boolean first = true;
        int len = 0;
        for (i = 0; i < hexStringLength; i++) {
            c = hexString.charAt(i);
            if (c >= '0' && c <= '9') {
                value = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                value = c - 'A' + 10;
            } else if (c >= 'a' && c <= 'f') {
                value = c - 'a' + 10;
            } else {
                value = -1;
            }

            if (value >= 0) {

                // first alternates with each digit. A high nibble starts a byte, and the following
                // low nibble is ORed in and advances len.
                if (first) {
                    byteArray[len] = (byte) (value << 4);

                } else {
                    byteArray[len] |= value;
                    len++;
                }

                first = !first;
            }
        }

        return byteArray;
    }

    /**
     * @param Hexcode value to convert
     * @return upper-case hex string padded to an even length
     */
    private String toHexString(int Hexcode) {
        // Convert to the number in hexadecimal
        String tmp = Integer.toHexString(Hexcode);
        // The format of the two number.
        if (tmp.length() % 2 != 0) {
            // Padding only affects odd lengths, so 0xABC becomes 0ABC. A negative value prints as
            // eight two's-complement digits and is left unpadded.
            tmp = "0" + tmp;
        }
        return tmp.toUpperCase();
    }

    /**
     * @param buffer
     * @return the information for hex buffer
     */
    private String toHexString(byte[] buffer) {
        // Each byte becomes two upper-case digits followed by a space, trailing space included, so
        // 0A FF gives "0A FF "; an empty array gives an empty string.
        String bufferString = "";

        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF keeps Integer.toHexString from sign-extending, so byte 0xFF prints
            // as ff, not ffffffff.
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = '0' + hexChar;
            }
            bufferString += hexChar.toUpperCase() + " ";
        }

        return bufferString;
    }

    /**
     * Read command FF 18 11 01 00, identical to ICC_Reader_PlatformEncryptionCertificateRead_HID.
     */
    public int ICC_Reader_EncryptionCertificateRead_HID(byte[] Response) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x18 & 0xFF);
        t_ArrComSend[2] = (byte) (0x11 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, Response);
        return t_Re;
    }


    /**
     * Same block scheme with command byte 0x18; any non-zero SendData result on any block returns
     * -1.
     */
    public int ICC_Reader_EncryptionCertificateWrite_HID(byte[] t_ArrEncryptionCertificate, int t_IntLen, byte[] Response) {

        byte[] t_ArrComSend = new byte[5120];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x18 & 0xFF);
        t_ArrComSend[2] = (byte) (0x10 & 0xFF);
        int t_IntCount = (t_IntLen - 1) / 252;
        int t_IntLast = (t_IntLen - 1) % 252 + 1;
        if (t_IntLen != 0) {
            t_IntCount = t_IntCount + 1;
        }
        t_ArrComSend[3] = (byte) t_IntCount;
        for (int i = 0; i < (t_IntCount - 1); i++) {
            t_ArrComSend[4] = (byte) (0xFF & 0xFF);
            t_ArrComSend[5] = (byte) (i + 1);
            t_ArrComSend[6] = (byte) ((252 >> 8) & 0xFF);
            t_ArrComSend[7] = (byte) (252 & 0xFF);
            for (int j = 0; j < 252; j++) {
                t_ArrComSend[8 + j] = t_ArrEncryptionCertificate[j + 252 * i];
            }
            int t_Re = SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
            if (t_Re != 0) {
                return -1;
            }
            if (t_Re == -2) {
                return -2;
            }
        }
        int i = t_IntCount - 1, j;
        t_ArrComSend[4] = (byte) ((t_IntLast + 3) & 0xFF);
        t_ArrComSend[5] = (byte) ((i + 1) & 0xFF);
        t_ArrComSend[6] = (byte) ((t_IntLast >> 8) & 0xFF);
        t_ArrComSend[7] = (byte) (t_IntLast & 0xFF);
        for (j = 0; j < t_IntLast; j++) {
            t_ArrComSend[8 + j] = t_ArrEncryptionCertificate[j + 252 * i];
        }
        int t_Re = SendData(t_ArrComSend, ((t_ArrComSend[4] < 0) ? (t_ArrComSend[4] + 256 + 5) : (t_ArrComSend[4] + 5)));
        if (t_Re != 0) {
            return -1;
        }
        if (t_Re == -2) {
            return -2;
        }
        return t_Re;

    }

    /**
     * Command FF 55 00 01 00 read through SendDataRe; the joined data goes to t_ArrGetData.
     */
    public int UniqueSerialN(byte[] t_ArrGetData) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x55 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, t_ArrGetData);
        return t_Re;
    }

    /**
     * Returns the raw reply of command FF 36 00 00 00 through SendDataReApdu, 4-byte prefix
     * included.
     */
    public int ErrorRe(byte[] t_ArrGetData) {
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x36 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataReApdu(t_ArrComSend, 5, t_ArrGetData);
        return t_Re;
    }

    /**
     * Parses a reply made of consecutive records. Each record has two leading bytes, a one-byte
     * length and that many value bytes, so each record moves readLength on by length + 3. Example:
     * a reply starting 00 00 04 followed by four name bytes puts the next record's length at index
     * 7 + 2 = 9. The fields are read in a fixed order, from name to account.
     */
    public BasicPersonalIDInformation getBasicPersonalIDInformation(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[4096];
        BasicPersonalIDInformation IDInformation = new BasicPersonalIDInformation();
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x57 & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, information);
        IDInformation.result = t_Re;
        if (t_Re <= 0) {
            IDInformation.result = t_Re;
            return IDInformation;
        }
        int readLength = 0;
        int variableLength = 0;
        //name
        variableLength = information[readLength + 2];

        byte temp[] = new byte[128];
        // Stops at the first zero byte or at the declared length, whichever comes first, and
        // decodes the name as GBK. readLength still skips the full declared length afterwards.
        for (int i = 0; i <= variableLength; i++) {
            if (i == variableLength || information[readLength + 3 + i] == 0x00) {
                byte[] name = new byte[i];
                System.arraycopy(temp, 0, name, 0, i);
                try {
                    IDInformation.name = new String(name, "GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            temp[i] = information[readLength + 3 + i];
        }
        readLength = readLength + variableLength + 3;
        //namePinyin
        variableLength = information[readLength + 2];
        // Same zero-terminated walk as the name, but decoded with the platform charset.
        for (int i = 0; i <= variableLength; i++) {
            if (i == variableLength || information[readLength + 3 + i] == 0x00) {
                byte[] namePinyin = new byte[i];
                System.arraycopy(temp, 0, namePinyin, 0, i);
                IDInformation.namePinyin = new String(namePinyin);
                break;
            }
            temp[i] = information[readLength + 3 + i];
        }

        readLength = readLength + variableLength + 3;
        //certificateType
        variableLength = information[readLength + 2];
        // certificateType and the later numeric fields become upper-case hex text through
        // arrayByteToString, two digits per byte, rather than being decoded as characters.
        System.arraycopy(information, readLength + 3, temp, 0, variableLength);
        IDInformation.certificateType = arrayByteToString(temp, variableLength);
        readLength = readLength + variableLength + 3;
        //idCardNumber
        variableLength = information[readLength + 2];
        // Zero-terminated like the name and decoded with the platform charset.
        for (int i = 0; i <= variableLength; i++) {
            if (i == variableLength || information[readLength + 3 + i] == 0x00) {
                byte[] idCardNumber = new byte[i];
                System.arraycopy(temp, 0, idCardNumber, 0, i);
                IDInformation.idCardNumber = new String(idCardNumber);
                break;
            }
            temp[i] = information[readLength + 3 + i];
        }

        readLength = readLength + variableLength + 3;
        //rollNumber
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        // Decoded as text in the platform charset over its full declared length, without stopping
        // at zero bytes.
        byte[] rollNumber = new byte[variableLength];
        System.arraycopy(temp, 0, rollNumber, 0, variableLength);
        IDInformation.rollNumber = new String(rollNumber);
        readLength = readLength + variableLength + 3;

        //educationCardIDNumber
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] educationCardIDNumber = new byte[variableLength];
        System.arraycopy(temp, 0, educationCardIDNumber, 0, variableLength);
        // Converted from temp, which at this point holds the same bytes as educationCardIDNumber.
        IDInformation.educationCardIDNumber = arrayByteToString(temp, variableLength);

        readLength = readLength + variableLength + 3;
        //Birth
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] birth = new byte[variableLength];
        System.arraycopy(temp, 0, birth, 0, variableLength);
        IDInformation.birth = arrayByteToString(birth, variableLength);

        readLength = readLength + variableLength + 3;
        //sex
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] sex = new byte[variableLength];
        System.arraycopy(temp, 0, sex, 0, variableLength);
        IDInformation.sex = arrayByteToString(sex, variableLength);

        readLength = readLength + variableLength + 3;
        //nation
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] nation = new byte[variableLength];
        System.arraycopy(temp, 0, nation, 0, variableLength);

        IDInformation.nation = arrayByteToString(nation, variableLength);

        readLength = readLength + variableLength + 3;
        //hometown
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] hometown = new byte[variableLength];
        System.arraycopy(temp, 0, hometown, 0, variableLength);

        IDInformation.hometown = arrayByteToString(hometown, variableLength);

        readLength = readLength + variableLength + 3;
        //country
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] country = new byte[variableLength];
        System.arraycopy(temp, 0, country, 0, variableLength);

        IDInformation.country = arrayByteToString(country, variableLength);
        readLength = readLength + variableLength + 3;
        //HK_Macao_Taiwan_OverseasOuterCode
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] HK_Macao_Taiwan_OverseasOuterCode = new byte[variableLength];
        System.arraycopy(temp, 0, HK_Macao_Taiwan_OverseasOuterCode, 0, variableLength);

        IDInformation.HK_Macao_Taiwan_OverseasOuterCode = arrayByteToString(HK_Macao_Taiwan_OverseasOuterCode, variableLength);
        readLength = readLength + variableLength + 3;
        //account
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] account = new byte[variableLength];
        System.arraycopy(temp, 0, account, 0, variableLength);

        IDInformation.account = arrayByteToString(account, variableLength);

        return IDInformation;
    }

    /**
     * Same record walk as getBasicPersonalIDInformation for command 0x58. issuerdate, birth and
     * education become hex text; the name is GBK cut at the first zero byte; rollNumber,
     * staffNumbers and graduationDate are decoded in the platform charset.
     */
    public CardSurfaceInformation getCardSurfaceInformation(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[4096];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x58 & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, information);

        CardSurfaceInformation cardSurfaceInformation = new CardSurfaceInformation();
        cardSurfaceInformation.result = t_Re;
        if (t_Re <= 0) {
            cardSurfaceInformation.result = t_Re;
            return cardSurfaceInformation;
        }
        byte temp[] = new byte[128];
        int readLength = 0;
        int variableLength = 0;
        //issuerDate
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] issuerDate = new byte[variableLength];
        System.arraycopy(temp, 0, issuerDate, 0, variableLength);

        cardSurfaceInformation.issuerdate = arrayByteToString(issuerDate, variableLength);

        readLength = readLength + variableLength + 3;
        //Name
        variableLength = information[readLength + 2];

        // Stops at a zero byte or the declared length; the record offset still advances by the
        // full length plus 3.
        for (int i = 0; i <= variableLength; i++) {
            if (i == variableLength || information[readLength + 3 + i] == 0x00) {
                byte[] name = new byte[i];
                System.arraycopy(temp, 0, name, 0, i);
                try {
                    cardSurfaceInformation.name = new String(name, "GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            temp[i] = information[readLength + 3 + i];
        }
        readLength = readLength + variableLength + 3;
        //rollNumber
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] rollNumber = new byte[variableLength];
        System.arraycopy(temp, 0, rollNumber, 0, variableLength);
        cardSurfaceInformation.rollNumber = new String(rollNumber);
        readLength = readLength + variableLength + 3;
        //Birth
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] birth = new byte[variableLength];
        System.arraycopy(temp, 0, birth, 0, variableLength);
        cardSurfaceInformation.birth = arrayByteToString(birth, variableLength);

        readLength = readLength + variableLength + 3;
        //staffNumbers
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] staffNumbers = new byte[variableLength];
        System.arraycopy(temp, 0, staffNumbers, 0, variableLength);

        cardSurfaceInformation.staffNumbers = new String(staffNumbers);

        readLength = readLength + variableLength + 3;
        //graduationDate
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] graduationDate = new byte[variableLength];
        System.arraycopy(temp, 0, graduationDate, 0, variableLength);

        cardSurfaceInformation.graduationDate = new String(graduationDate);
        readLength = readLength + variableLength + 3;
        //education
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] education = new byte[variableLength];
        System.arraycopy(temp, 0, education, 0, variableLength);

        cardSurfaceInformation.education = arrayByteToString(education, variableLength);

        return cardSurfaceInformation;
    }

    /**
     * Same record walk for command 0x59 with five fields. startPoint and endPoint are GBK text of
     * exactly the declared length, read after clearing temp; transportation, startDate and endData
     * become hex text.
     */
    public TrafficTicketSpecialOffersInformation getTrafficTicketSpecialOffersInformation(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[4096];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x59 & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, information);

        TrafficTicketSpecialOffersInformation trafficInformation = new TrafficTicketSpecialOffersInformation();
        trafficInformation.result = t_Re;
        if (t_Re <= 0) {
            trafficInformation.result = t_Re;
            return trafficInformation;
        }
        byte temp[] = new byte[128];
        int readLength = 0;
        int variableLength = 0;
        //Transportation
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] transportation = new byte[variableLength];
        System.arraycopy(temp, 0, transportation, 0, variableLength);

        trafficInformation.transportation = arrayByteToString(transportation, variableLength);

        readLength = readLength + variableLength + 3;
        //StartPoint
        variableLength = information[readLength + 2];
        Arrays.fill(temp, (byte) 0);
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        try {
            // Unlike the name fields, zero bytes inside the declared length are kept in the
            // decoded string.
            trafficInformation.startPoint = new String(temp, 0, variableLength, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        readLength = readLength + variableLength + 3;
        //EndPoint
        variableLength = information[readLength + 2];
        Arrays.fill(temp, (byte) 0);
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        try {
            trafficInformation.endPoint = new String(temp, 0, variableLength, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        readLength = readLength + variableLength + 3;
        //startDate
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] startDate = new byte[variableLength];
        System.arraycopy(temp, 0, startDate, 0, variableLength);
        trafficInformation.startDate = arrayByteToString(startDate, variableLength);

        readLength = readLength + variableLength + 3;
        //endData
        variableLength = information[readLength + 2];
        for (int i = 0; i < variableLength; i++) {
            temp[i] = information[readLength + 3 + i];
        }
        byte[] endData = new byte[variableLength];
        System.arraycopy(temp, 0, endData, 0, variableLength);

        trafficInformation.endData = arrayByteToString(endData, variableLength);

        return trafficInformation;
    }

    /**
     * Returns byte 4 of the raw reply payload, since SendDataReApdu keeps the prefix. When the
     * transfer fails nothing is copied, so the fresh array yields 0.
     */
    public byte passwordAuthentication(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[4096];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x5A & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        SendDataReApdu(t_ArrComSend, 5, information);

        byte authentication = information[4];

        return authentication;
    }

    /**
     * Same as passwordAuthentication with command byte 0x5B: byte 4 of the raw reply, or 0 when
     * nothing was copied.
     */
    public byte passwordUpdate(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[4096];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x5B & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        SendDataReApdu(t_ArrComSend, 5, information);

        byte authentication = information[4];

        return authentication;
    }

    /**
     * Same as passwordAuthentication with command byte 0x5C.
     */
    public byte passwordUnlock(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[4096];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x5C & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        SendDataReApdu(t_ArrComSend, 5, information);

        byte authentication = information[4];

        return authentication;
    }

    /**
     * Command 0x5D with the slot in byte 2; SendDataRe joins the blocks into the caller's
     * information array and returns their length.
     */
    public int getEducationAuthenticateCode(byte[] information, byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];

        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x5D & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, information);
        return t_Re;
    }

    /**
     * Same as passwordAuthentication with command byte 0x5E.
     */
    public byte cardAuthentication(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[4096];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x5E & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        SendDataReApdu(t_ArrComSend, 5, information);

        byte authentication = information[4];

        return authentication;
    }

    /**
     * Same pattern with command byte 0x5F and a 256-byte reply buffer; returns byte 4, or 0 when
     * nothing was copied.
     */
    public byte IdentityAuthentication(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x5F & 0xFF);
        t_ArrComSend[2] = (byte) (cardSolt & 0xFF);
        t_ArrComSend[3] = (byte) (0x01 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        SendDataReApdu(t_ArrComSend, 5, information);

        byte authentication = information[4];

        return authentication;
    }

    /**
     * Sends FF 38 00 00 00 and returns the raw reply length or -1; the reply bytes themselves stay
     * in a local buffer.
     */
    public int modifyBluetoothName(byte cardSolt) {
        byte[] t_ArrComSend = new byte[256];
        byte[] information = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x38 & 0xFF);
        t_ArrComSend[2] = (byte) (0x00 & 0xFF);
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int re = SendDataReApdu(t_ArrComSend, 5, information);

        return re;
    }

    /**
     * Concatenates the first val bytes as upper-case hex pairs; val must not exceed array.length,
     * and 0 gives an empty string.
     */
    public static String arrayByteToString(byte array[], int val) {
        String re = "";
        for (int i = 0; i < val; i++) {
            re += byteToString(array[i]);
        }
        return re;
    }

    /**
     * Splits the byte into nibbles. The high-nibble mask works on sign-extended ints, so for 0x9F
     * the shift yields -7 instead of 9, and findHex adds 16 to bring it back; the result is 9F.
     */
    public static String byteToString(byte b) {
        byte high, low;
        byte maskHigh = (byte) 0xf0;
        byte maskLow = 0x0f;

        high = (byte) ((b & maskHigh) >> 4);
        low = (byte) (b & maskLow);

        StringBuffer buf = new StringBuffer();
        buf.append(findHex(high));
        buf.append(findHex(low));

        return buf.toString();
    }

    /**
     * Maps 0-9 to digits and 10-15 to 'A'-'F'. Negative inputs from byteToString's high nibble are
     * first raised by 16.
     */
    private static char findHex(byte b) {
        int t = b;
        t = t < 0 ? t + 16 : t;

        if ((0 <= t) && (t <= 9)) {
            return (char) (t + '0');
        }

        return (char) (t - 10 + 'A');
    }

    /**
     * 获取状态命令
     */
    public int ICCReaderGetStatus(byte iCCSlotNo, byte[] resp) {
        // The slot byte goes in position 2 and byte 3 starts at 0; SendDataRe raises byte 3 if the
        // reply spans several blocks.
        byte[] t_ArrComSend = new byte[256];
        Arrays.fill(t_ArrComSend, (byte) 0);
        t_ArrComSend[0] = (byte) (0xFF & 0xFF);
        t_ArrComSend[1] = (byte) (0x37 & 0xFF);
        t_ArrComSend[2] = iCCSlotNo;
        t_ArrComSend[3] = (byte) (0x00 & 0xFF);
        t_ArrComSend[4] = (byte) (0x00 & 0xFF);
        int t_Re = SendDataRe(t_ArrComSend, 5, resp);
        return t_Re;
    }
}
