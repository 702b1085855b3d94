package com.sybenex.ncgm;

import org.json.JSONObject;

/**
 * Native 쪽 정책에서 제공하는 정보를 java에서 접근할 수 있도록 설정한다.
 * - getProperty() : property dictionary
 * - getPolicy()   : policy json
 */
interface INativePolicy
{
  /**
   * Both getters expose native-side policy state to Java as JSON.
   */
  public JSONObject getProperty();

  public JSONObject getPolicy();
}
