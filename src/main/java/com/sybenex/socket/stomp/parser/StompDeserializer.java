package com.sybenex.socket.stomp.parser;

import com.sybenex.socket.common.packet.IDeserializable;
import com.sybenex.socket.common.parser.IDeserializer;
import com.sybenex.socket.stomp.packet.Ping;
import com.sybenex.socket.stomp.packet.StompFrame;
import com.sybenex.socket.stomp.packet.StompHeaders;

public class StompDeserializer implements IDeserializer {

    public StompDeserializer() {

    }

    @Override
    public IDeserializable deserialize(String input)  {

        String[] lines = input.split("\n");

        // 줄바꿈만으로 된 input 은 split 할 경우 lines의 길이가 0 이 되므로 Ping 으로 return 한다.
        if (lines.length == 0) {
            return new Ping(input);
        }

        String command = lines[0];
        StompHeaders headers = new StompHeaders();

        int headerEndLine = 1;
        //lines[0] 은 command를 의미한다.
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.equals("")) {
                headerEndLine = i;
                break;
            }

            String[] kv = line.split(":", 2);
            if (kv.length == 2) {
                headers.addHeader(kv[0], kv[1]);
            }
        }

        StringBuilder bodyBuilder = new StringBuilder();
        for (int i = headerEndLine; i < lines.length; i++) {
            String line = lines[i];
            if (i > headerEndLine + 1) {
                bodyBuilder.append('\n');
            }
            bodyBuilder.append(line);
        }

        bodyBuilder.deleteCharAt(bodyBuilder.lastIndexOf("\u0000"));

        StompFrame frame = new StompFrame();
        frame.command = command;
        frame.headers = headers;
        frame.payload = bodyBuilder.toString();
        frame.rawData = input;

        return StompFrame.to(frame);
    }

}
