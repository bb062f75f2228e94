package org;

interface MDSInterface {
    void start(int noMessage, String Message);
    void stop();
}
