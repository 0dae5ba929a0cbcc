package cn.valririo.www.service.upload;

import cn.valririo.www.anim.ByteUtil;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.storage.TokenStore;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client side of the hang-order protocol (managerCommType 1): sends a job to the host till
 * ([4-byte length][UTF-8 JSON] both ways) and posts the reply as a HangEvent.
 */
public class HangOrderManager {
    private static final int TIMEOUT = 20000;
    private static final Gson GSON = new Gson();

    /** Deletes hang receipts on the host (job type 5). */
    public static void deleteHangOrder(final HangOrderDel hangOrderDel) {
        hangOrderDel.setType(5);
        sendJob(hangOrderDel);
    }

    public static void deleteHangOrders(HangOrderDel hangOrderDel) {
        deleteHangOrder(hangOrderDel);
    }

    private static void sendJob(final HangJob job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SocketHangReceiptRespond respond = send(job);
                postHangEvent(job, respond);
            }
        }, "hang-client").start();
    }

    /** Sends one job and returns the host's reply, or null when the host cannot be reached. */
    public static SocketHangReceiptRespond send(HangJob job) {
        String host = TokenStore.getHostIp();
        String portText = TokenStore.getHangServerPort();
        int port = portText == null || portText.equals("") ? 9315 : Integer.parseInt(portText);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] data = GSON.toJson(job).getBytes("UTF-8");
            out.write(ByteUtil.getBytes(data.length));
            out.write(data);
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] lenBuffer = new byte[4];
            in.readFully(lenBuffer);
            byte[] body = new byte[ByteUtil.bytesToInt(lenBuffer)];
            in.readFully(body);
            return GSON.fromJson(new String(body, "UTF-8"), SocketHangReceiptRespond.class);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            AppLogger.error(e);
            return null;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void postHangEvent(HangJob job, SocketHangReceiptRespond respond) {
        HangEvent event = new HangEvent();
        event.setType(job.getType());
        event.setVersionType(job.getVersionType());
        event.setMarkNO(job.getMarkNO());
        if (respond == null) {
            event.setResult(112255);
        } else {
            event.setResult("success".equals(respond.getStatus()) ? 112233 : 112255);
            event.setMsg(respond.getMessage());
            event.setDeleteReceiptUids(respond.getDeleteReceiptUids());
            if (respond.getDeleteReceiptUids() != null && respond.getDeleteReceiptUids().size() > 0) {
                event.setSameId(respond.getDeleteReceiptUids().get(0));
            }
        }
        BusProvider.getInstance().post(event);
    }
}
