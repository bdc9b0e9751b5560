/*
 * Streams a firmware file to a Bluetooth LE device through a handshake driven by broadcast
 * replies. sendHeader sums the file and writes a 10-byte header. The device's reply reaches
 * onLeDataReceiver through mGattUpdateReceiver: type 17 rewinds the file and sends the first batch
 * of 16-byte blocks, each type 18 sends the next batch or finishes, and type 20 aborts. The open
 * file stream, mCurrentOTADataID and mOTADBlockCount are shared by these steps. endOTA closes the
 * stream and unregisters the receiver, after which the instance gets no more replies.
 */
package com.drabeto.relev.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.config.GattAttributes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BluetoothLeOTAV2 {

    private final static String TAG = BluetoothLeOTAV2.class.getSimpleName();

    /**
     * Payload bytes per block; with a 1-byte type and a 3-byte ID, a block fills 20 bytes.
     */
    private static final int OTA_FILE_BLOCK_SIZE = 16;

    /**
     * Last state passed to changeState; stopOTA reads it to decide whether to end at once.
     */
    private int mOtaState;
    /**
     * State codes reported to the listener through onUpload and returned by getState.
     */
    public static final int STATE_SEND_ERROR = 1;
    public static final int STATE_HEAD_SENDING = 2;
    public static final int STATE_CONTENT_SENDING = 3;
    public static final int STATE_CONTENT_END = 4;
    public static final int STATE_INTERRUPT = 5;
    private Context mContext;
    private String mMac;
    private String mOtaFilePath;
    private OnOTAListenser mOTAListenser;
    /**
     * Blocks sent per device reply; the same value is written into byte 9 of the header.
     */
    public static int sendCount = 4;// 需要延时的包数
    /**
     * Pause between blocks of one batch; none follows the last block of a batch.
     */
    public static int sendInterval = 10;// 单位ms
    /**
     * Index of the next block to send; after a batch it equals the number of blocks sent, e.g. 8
     * after two batches of 4.
     */
    private int mCurrentOTADataID = 0;
    private double mCurrentPercentage = 0;// 用于显示进度
    private BufferedInputStream mOTAFileStream;
    /**
     * Passes the reply string of each OTA_PROCESS broadcast to onLeDataReceiver; it is registered
     * in the constructor and unregistered in endOTA.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.drabeto.blemed.com.OTA_PROCESS".equals(action)) {
                String returnData = intent.getStringExtra("com.eachpal.halo.test.extra_data");
                onLeDataReceiver(returnData);
            }
        }
    };
    /**
     * Total blocks, set by getOTAHeader; it stays zero until then, which keeps changeState from
     * reporting progress.
     */
    private int mOTADBlockCount = 0;
    private long mOTAFileLength = 0;
    /**
     * Set by stopOTA; the next reply with a valid type then ends the transfer as STATE_INTERRUPT
     * instead of being handled.
     */
    private boolean mStop = false;

    public BluetoothLeOTAV2(Context context, String path, String mac, OnOTAListenser listenser) {
        this.mContext = context;
        setListenser(listenser);
        this.mMac = mac;
        // From Android 13 the receiver is registered as not exported, so other apps cannot deliver
        // this broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        this.mOtaFilePath = path;
        mOTAFileLength = new File(path).length();
        // If the file cannot be opened, the exception is swallowed and mOTAFileStream stays null,
        // which sendHeader reports as an error.
        try {
            mOTAFileStream = new BufferedInputStream(new FileInputStream(mOtaFilePath));
            // The whole file and one byte more are covered by this mark because getChecksum reads
            // the stream to the end, and past it when the file is a whole number of 4096-byte
            // reads. Case 17 then relies on reset() returning to byte 0.
            mOTAFileStream.mark((int)mOTAFileLength + 1);
        } catch (Exception e) {
        }
    }

    private void changeState(int state) {
        mOtaState = state;
        // Progress is mCurrentOTADataID over the block count as a truncated percent; e.g. 30 of
        // 120 blocks reports 25.
        if (mOTADBlockCount > 0) {
            mCurrentPercentage = (double)mCurrentOTADataID / mOTADBlockCount * 100;
            if (mOTAListenser != null) mOTAListenser.onUpload(mMac, mOtaState, (int)mCurrentPercentage);
        }
    }

    private void endOTA() {
        // An exception from close or unregister skips the remaining steps, including onEnd.
        try {
            if (mOTAFileStream != null) mOTAFileStream.close();
            mContext.unregisterReceiver(mGattUpdateReceiver);
            if (mOTAListenser != null) mOTAListenser.onEnd(mMac);
        } catch (Exception e) {
        }
    }

    private void getFileSize(String path) {

    }

    private int getOTABlockCount(InputStream in) {
        int blockCount = 0;
        try {
            // Ceiling of length over 16: a 100-byte file gives 6 full blocks plus 1 for the 4-byte
            // tail, so 7.
            blockCount = (int)Math.floor(mOTAFileLength / OTA_FILE_BLOCK_SIZE);
            if (mOTAFileLength > blockCount * OTA_FILE_BLOCK_SIZE) {
                blockCount += 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return blockCount;
    }

    private int getOTAFileData(byte[] data) {
        int i = 0;
        try {
            // Returns the count actually read, which can be below 16 at the file's end, or 0 if
            // the read throws.
            i = mOTAFileStream.read(data, 0, OTA_FILE_BLOCK_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    private byte[] getOTAHeader(InputStream in) {

        mOTADBlockCount = getOTABlockCount(in);
        // The block count is also published on VanchApplication.otaSize.
        VanchApplication.otaSize = mOTADBlockCount;
        byte[] bcount = byteOrder(mOTADBlockCount);// 总块数
        // getChecksum reads the stream to its end, so content sending must rewind first.
        byte[] checksum = byteOrder(getChecksum(in));// 校验和
        // Byte 0 is 0x10, bytes 1-4 hold the block count and bytes 5-8 the checksum, both
        // little-endian, and byte 9 holds the batch size.
        byte[] otaheader = new byte[10];
        otaheader[0] = 0x10;
        otaheader[1] = bcount[0];
        otaheader[2] = bcount[1];
        otaheader[3] = bcount[2];
        otaheader[4] = bcount[3];
        otaheader[5] = checksum[0];
        otaheader[6] = checksum[1];
        otaheader[7] = checksum[2];
        otaheader[8] = checksum[3];
        otaheader[9] = (byte)sendCount;// 需要延时的包数

        return otaheader;
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabeto.blemed.com.OTA_PROCESS");
        return intentFilter;
    }

    private void onLeDataReceiver(String str) {
        // Replies shorter than one hex byte are ignored.
        if (str == null || str.length() < 2) {
            return;
        }
        String packagetype = str.substring(0, 2);
        // first byte of the response is the package type
        int ti;
        try {
            // The first two hex characters give the type, e.g. "11" gives 17 and "14" gives 20;
            // non-hex input is ignored.
            ti = (byte)Integer.parseInt(packagetype, 16);
        } catch (NumberFormatException e) {
            return;
        }

        if (mStop) {
            changeState(STATE_INTERRUPT);
            endOTA();
        } else {
            switch (ti) {
                case 17: // header accepted
                    try {
                        mOTAFileStream.reset();
                        changeState(STATE_CONTENT_SENDING);
                        sendOTABlockV2();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 18: // blocks accepted
                    // Each type 18 reply acknowledges a batch; once the index reaches the block
                    // count nothing remains, so the transfer finishes.
                    if (mCurrentOTADataID < mOTADBlockCount) {
                        System.out.println("第" + mCurrentOTADataID + "个，" + "总共：" + mOTADBlockCount);
                        sendOTABlockV2();
                    } else {
                        System.out.println("第" + mCurrentOTADataID + "个，" + "总共：" + mOTADBlockCount);
                        onSendOTAEnd();
                    }
                    break;
                case 20: // error
                    onSendError();
                    break;
            }
        }
    }

    private void onSendError() {
        changeState(STATE_SEND_ERROR);
        endOTA();
    }

    private void onSendOTAEnd() {
        changeState(STATE_CONTENT_END);
        // The single byte 18 is written to the finish characteristic before the stream is closed.
        byte[] otaComplate = {18};
        VanchApplication.write(GattAttributes.STATUS_OTA_FINISH, otaComplate);
        endOTA();
    }

    private void sendOTABlock() {
        byte[] id = byteOrder(mCurrentOTADataID);// 块ID
        byte[] data = new byte[OTA_FILE_BLOCK_SIZE]; // 升级文件

        // A read of 5 bytes leaves data[5] to data[15] set to 0xff, so the block still carries 16
        // payload bytes.
        int i = getOTAFileData(data);
        System.out.println("============i" + i);
        if (i < OTA_FILE_BLOCK_SIZE || i >= 0) {
            for (int k = i; k < OTA_FILE_BLOCK_SIZE; k++) {
                System.out.println("================k" + k);
                data[k] = (byte)0xff;
            }
        }

        byte[] block = new byte[20];// 一个块的数据 

        // Block layout: type 17, then the low three bytes of the block ID little-endian, then the
        // 16 data bytes.
        block[0] = 17;
        block[1] = id[0];
        block[2] = id[1];
        block[3] = id[2];
        for (int j = 4; j < 20; j++) {
            block[j] = data[j - 4];
        }
        VanchApplication.write(GattAttributes.STATUS_OTA, block);
        // Progress is reported before the caller increments the ID, so it lags one block; the 100%
        // report comes from onSendOTAEnd.
        changeState(STATE_CONTENT_SENDING);
    }

    /**
     * 一次发多个包
     */
    private void sendOTABlockV2() {
        // Sends until sendCount blocks are out or the last block is sent. With 10 blocks and
        // sendCount 4 the batches are 0-3, 4-7 and 8-9. The sleep runs on the thread delivering
        // the broadcast.
        int i = 0;
        while (true) {
            sendOTABlock();
            mCurrentOTADataID++;
            i++;
            if (mCurrentOTADataID >= mOTADBlockCount || i >= sendCount) {
                return;
            }
            try {
                Thread.sleep(sendInterval);
            } catch (Exception e) {
            }
        }
    }

    public byte[] byteOrder(int count) {
        // Little-endian: 300 (0x12C) gives 0x2C, 0x01, 0, 0.
        byte[] b = new byte[4];

        b[0] = (byte)(count & 0xff);
        b[1] = (byte)((count & 0xff00) >> 8);
        b[2] = (byte)((count & 0xff0000) >> 16);
        b[3] = (byte)((count & 0xff000000) >> 24);
        return b;
    }

    public int getChecksum(InputStream in) {
        int sum = 0;
        try {
            while (true) {
                // Each byte is summed as unsigned, so 0xFF adds 255, and the int wraps on
                // overflow. A full 4096-byte read means more may follow; a shorter read or -1
                // stops the loop.
                byte[] tmpbuf = new byte[4096];
                int len = in.read(tmpbuf);
                for (int i = 0; i < len; i++) {
                    sum += tmpbuf[i] & 0xff;
                }
                if (len >= tmpbuf.length) {
                    continue;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sum;
    }

    public int getState() {
        return mOtaState;
    }

    public void sendHeader() {
        mCurrentOTADataID = 0;//从0开始
        mStop = false;
        if (mOTAFileStream == null) {
            // The file could not be opened: the transfer ends as an error and no header is sent.
            onSendError();
            return;
        }
        try {
            // A resent header computes its checksum from byte 0 again.
            mOTAFileStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The header is written first; blocks are sent only once the device replies with type 17.
        byte[] headerBytes = getOTAHeader(mOTAFileStream);
        VanchApplication.write(GattAttributes.STATUS_OTA_HEAD, headerBytes);
        changeState(STATE_HEAD_SENDING);
    }

    public void setListenser(OnOTAListenser listenser) {
        this.mOTAListenser = listenser;
    }

    public void stopOTA() {
        mStop = true;
        // While the header awaits a reply, the transfer ends at once with only onEnd; in other
        // states the next reply ends it through mStop.
        if (mOtaState == STATE_HEAD_SENDING) {
            endOTA();
        }
    }
}
