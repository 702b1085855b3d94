/*
 * Declares a game-data contract. String entries are added and checked by key, counted, and
 * exported as a JSONObject, alongside four methods that take integer codes.
 */
package com.sybenex.ncgm;

import org.json.JSONObject;

public interface IGameData
{
  public void addData(String key, String val);

  public void i4(int detect_type, int eobj_hs, int pobj_hs, int cobj_hs);

  public void q4(int detect_type, int eobj_hs, int pobj_hs, int cobj_hs);

  public void i6(int reason, int tgt_hs, int this_hs, int l_hs, int r_hs, int o_hs);

  public void i8(int reason, int tgt_hs, int this_hs, int l_hs, int r_hs, int ip_hs, int len, int port);

  public boolean has(String key);

  public int getLength();

  public JSONObject getData();
}
