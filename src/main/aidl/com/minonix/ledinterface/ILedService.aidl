package com.minonix.ledinterface;

interface ILedService {
    int getMaxLedBrightness(int area, int id);
    int getMinLedBrightness(int area, int id);
    void setLed(in LedRequest request);
    void setAreaLed(in LedRequest request);
    void setLeds(in List<LedRequest> requests);
    void startLedAnimation(String file);
    void turnOffByArea(int area);
    void turnOffByLedRequest(in LedRequest request);
    void turnOffAllLed();
}
