package FenvoZa;

interface MessageHandler
{
    public void handle(String msg, MessageRequest request);
}
