package com.sybenex.ncgm;

/**
 * 게임 프로젝트의 클라이언트 모듈과 NCGuard 의 native 모듈 간에 interface를 정의(계승)한다.
 * 제공 기능
 * 1. 정보 요청
 * 2. 비정상 상황 강제 보고
 * 3. 게임 데이터 interface 제공
 */
public interface INCGuard
{
  /**
   * 게임 프로젝트의 native 모듈 또는 native code 로부터 정보요청 연동을 위한 interface method
   * @param key 정보 종류
   * @return 객체(부분/전체)를 값으로 하여 변환된 String 데이터
   */
  public String requestString(int key);

  /**
   * 게임 프로젝트의 native 모듈 또는 native code 로부터 정보요청 연동을 위한 interface method
   *
   * @param key 정보 종류
   * @return 정수형 데이터
   */
  public long requestData(int key);

  /**
   * 게임 프로젝트의 native 모듈 또는 native code 로부터 비정상 상황 강제 보고를 위한 interface method
   *
   * @param msg 비정상 상황에 대한 상황 메시지
   */
  public void forceReport(String msg);

  /**
   * Gives the game project the game data interface, which is feature 3 in the list above.
   */
  public IGameData getGameDataInterface();
}
